/*
 * Reads the SDK's video channels in a background job and wraps each one, in the SDK's order, as a
 * MobileChannel for the callback.
 */
package com.garlavo.collegesports.dp.impl;

import com.cisco.svm.app.StadiumVisionMobile;
import com.garlavo.collegesports.bean.stadium.ChannelType;
import com.garlavo.collegesports.bean.stadium.Criteria;
import com.garlavo.collegesports.bean.stadium.MobileChannel;
import com.garlavo.collegesports.dp.CSDataProvider;
import com.garlavo.collegesports.dp.CSDataProviderCallback;
import com.garlavo.common.assist.job.Job;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the channels of the criteria's type that the stadium's StadiumVision Mobile SDK receives.
 */
public class StadiumMobileDP extends CSDataProvider
{

    public void loadChannels(Criteria criteria, CSDataProviderCallback<List<MobileChannel>> callback)
    {
        // Read once on the calling thread, so later changes to criteria do not affect this load.
        final ChannelType type = criteria.getChannelType();
        load(callback, new Job<List<MobileChannel>>()
        {
            @Override
            protected void onExecute() throws Exception
            {
                result = new ArrayList<MobileChannel>();
                // Any other or a null channel type yields an empty list delivered as a success,
                // not onError.
                if (type == ChannelType.Video)
                {
                    for (StadiumVisionMobile.VideoChannel channel : StadiumVisionMobile.getVideoChannels())
                    {
                        // Copies the SDK's name, image and url fields into an immutable channel.
                        result.add(new MobileChannel(channel.name, channel.image, channel.url));
                    }
                }
            }
        });
    }
}
