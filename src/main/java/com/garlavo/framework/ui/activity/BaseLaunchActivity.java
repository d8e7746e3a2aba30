package com.garlavo.framework.ui.activity;

import android.app.Activity;

import com.garlavo.common.assist.task.TaskContext;

/**
 * Base of the launch screen: its tasks run in its task context, and once the launch is over the
 * screen closes, through onLaunchCompleted when the launch succeeded.
 */
public class BaseLaunchActivity extends Activity {

    private final TaskContext mTaskContext = new TaskContext();

    public TaskContext getTaskContext() {
        return mTaskContext;
    }

    public void notifyLaunchCompleted(boolean succeeded) {
        if (succeeded) {
            onLaunchCompleted();
        } else {
            finish();
        }
    }

    /**
     * Closes the launch screen; a subclass opens the next screen before calling it.
     */
    public void onLaunchCompleted() {
        finish();
    }
}
