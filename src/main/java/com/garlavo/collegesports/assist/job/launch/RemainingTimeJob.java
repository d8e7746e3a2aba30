package com.garlavo.collegesports.assist.job.launch;

import android.content.res.Resources;

import com.garlavo.common.assist.job.Job;
import com.garlavo.framework.application.BaseApplication;

/**
 * Lasts the milliseconds of the integer resource of the given name. Submitted when the launch
 * starts, awaiting it at the end waits out what remains of that time.
 */
public class RemainingTimeJob extends Job<Void> {

    private final String mName;

    public RemainingTimeJob(String name) {
        mName = name;
    }

    @Override
    protected void onExecute() throws InterruptedException {
        BaseApplication application = BaseApplication.getInstance();
        Resources resources = application.getResources();
        Thread.sleep(resources.getInteger(resources.getIdentifier(mName, "integer", application.getPackageName())));
    }
}
