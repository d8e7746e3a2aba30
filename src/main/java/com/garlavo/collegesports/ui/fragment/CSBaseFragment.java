/*
 * Gives the app's fragments a way to close themselves, an advertisement flag read from their
 * arguments, and image loading. Every fetch made through getImageTaskContext uses the single
 * TaskContext the fragment creates on first use.
 */
package com.garlavo.collegesports.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.garlavo.collegesports.CSConstants_Common;
import com.garlavo.common.assist.task.TaskContext;
import com.garlavo.common.connection.image.ImageFetcher;
import com.garlavo.common.connection.image.ImageTask;

/**
 * Base of the app's fragments.
 */
public class CSBaseFragment extends Fragment
{

    private TaskContext mImageTaskContext;

    /**
     * Closes this screen: pops it from the back stack, or finishes the host when nothing is
     * stacked.
     */
    public void finish()
    {
        FragmentActivity activity = getActivity();
        if (activity == null)
        {
            return;
        }
        FragmentManager manager = getFragmentManager();
        if (manager != null && manager.getBackStackEntryCount() > 0)
        {
            // popBackStack is asynchronous, so this screen is removed after the call returns, not
            // during it.
            manager.popBackStack();
        }
        else
        {
            activity.finish();
        }
    }

    public boolean isAdvertisementEnabled()
    {
        Bundle arguments = getArguments();
        // No arguments, or no value under the key, means advertisements are off.
        return arguments != null && arguments.getBoolean(CSConstants_Common.EXTRA_ADVERTISEMENT_ENABLED);
    }

    /**
     * The threads this fragment's images load on.
     */
    public TaskContext getImageTaskContext()
    {
        // Created on first request and then kept, so all of this fragment's image tasks share one
        // context.
        if (mImageTaskContext == null)
        {
            mImageTaskContext = new TaskContext();
        }
        return mImageTaskContext;
    }

    public void fetchImage(ImageTask task)
    {
        ImageFetcher.fetch(task);
    }
}
