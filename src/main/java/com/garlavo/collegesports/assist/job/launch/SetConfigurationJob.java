package com.garlavo.collegesports.assist.job.launch;

import android.content.Context;

import com.garlavo.common.assist.job.Job;
import com.garlavo.framework.application.data.DynamicConfiguration;
import com.garlavo.framework.application.manager.ConfigurationManager;

/**
 * Applies the loaded configuration, so that the feed urls can be built from it.
 */
public class SetConfigurationJob extends Job<Void> {

    private final DynamicConfiguration mConfiguration;

    public SetConfigurationJob(Context context, DynamicConfiguration configuration) {
        mConfiguration = configuration;
    }

    @Override
    protected void onExecute() {
        ConfigurationManager.getDefault().setConfiguration(mConfiguration);
    }
}
