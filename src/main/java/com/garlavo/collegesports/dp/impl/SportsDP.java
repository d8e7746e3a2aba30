package com.garlavo.collegesports.dp.impl;

import com.garlavo.collegesports.application.manager.impl.SportsManager;
import com.garlavo.collegesports.bean.Sports;
import com.garlavo.collegesports.bean.collection.SelectedGroup;
import com.garlavo.collegesports.dp.CSDataProvider;
import com.garlavo.collegesports.dp.CSDataProviderCallback;
import com.garlavo.common.assist.job.Job;

import java.util.List;

/**
 * Gives the sports that SportsManager holds, with the "all" entry first, and the one to check.
 */
public class SportsDP extends CSDataProvider
{

    /**
     * The selection is the sport with the given id, or the "all" entry when none has it; it is
     * never null. With no sports loaded the callback gets onError.
     */
    public void loadSports(CSDataProviderCallback<SelectedGroup<Sports.Sport>> callback, final String currentSportId)
    {
        load(callback, new Job<SelectedGroup<Sports.Sport>>()
        {
            @Override
            protected void onExecute()
            {
                SportsManager manager = SportsManager.getDefault();
                List<Sports.Sport> sports = manager.getSports();
                if (sports == null || sports.isEmpty())
                {
                    throw new IllegalStateException("no sports loaded");
                }
                Sports.Sport selection = manager.findSport(currentSportId);
                result = new SelectedGroup<Sports.Sport>(sports, selection != null ? selection : sports.get(0));
            }
        });
    }
}
