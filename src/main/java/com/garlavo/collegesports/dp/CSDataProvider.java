package com.garlavo.collegesports.dp;

import android.content.Context;

import com.garlavo.common.assist.job.Job;
import com.garlavo.common.assist.job.JobExecutor;
import com.garlavo.common.assist.task.TaskContext;
import com.garlavo.common.assist.task.TaskError;
import com.garlavo.common.assist.task.impl.JobTask;
import com.garlavo.framework.ui.dp.DataProviderStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's data providers, made by CSDataProviderFactory for a fragment that destroys
 * it in onDetach. Each load runs its job off the main thread in a JobTask and hands the job's
 * result, or its failure, to the callback on the main thread; after destroy() nothing more is
 * delivered.
 */
public abstract class CSDataProvider
{

    private Context mContext;

    private TaskContext mTaskContext;

    /**
     * The loads not yet delivered; touched on the main thread only.
     */
    private final List<JobTask<?>> mTasks = new ArrayList<JobTask<?>>();

    void attach(Context context)
    {
        mContext = context.getApplicationContext();
        mTaskContext = new TaskContext();
    }

    protected Context getContext()
    {
        return mContext;
    }

    public void destroy()
    {
        for (JobTask<?> task : mTasks)
        {
            task.destroy();
        }
        mTasks.clear();
    }

    /**
     * Starts a load from the main thread: onPreExecute now, the job in the background, then
     * onPostExecute with the job's result, or onError when the job failed.
     */
    protected <T> void load(final CSDataProviderCallback<T> callback, final Job<T> job)
    {
        final DataProviderStatus status = new DataProviderStatus(callback.isLoaded());
        JobTask<T> task = new JobTask<T>(mTaskContext)
        {
            @Override
            protected boolean onPreExecute(boolean noCache)
            {
                callback.onPreExecute(status);
                return true;
            }

            @Override
            protected T doInBackground(JobExecutor executor)
            {
                if (executor.execute(job).getJobResult() != Job.RESULT_SUCCESS)
                {
                    throw new IllegalStateException(job.getClass().getName() + " failed");
                }
                return job.result;
            }

            @Override
            protected void onPostExecute(T result, boolean noCache)
            {
                mTasks.remove(this);
                callback.onPostExecute(result, status);
            }

            @Override
            protected void onError(TaskError error, boolean noCache)
            {
                mTasks.remove(this);
                callback.onError(status);
            }
        };
        mTasks.add(task);
        task.execute();
    }
}
