/*
 * Runs a subclass's doInBackground on a pool thread of the task context, then posts onPostExecute
 * with the result, or onError with the caught exception, to the main thread. onPreExecute can stop
 * the run before any thread is used. destroy sets a flag that each delivery checks on the main
 * thread, and cancels the background future.
 */
package com.garlavo.common.assist.task.impl;

import android.util.Log;

import com.garlavo.common.assist.job.JobExecutor;
import com.garlavo.common.assist.job.JobInterruptedException;
import com.garlavo.common.assist.task.TaskContext;
import com.garlavo.common.assist.task.TaskError;

import java.util.concurrent.Future;

/**
 * A task made of jobs: doInBackground runs off the main thread, then onPostExecute gets its
 * result, or onError what it threw, on the main thread. After destroy() nothing is delivered.
 */
public abstract class JobTask<R> {

    private final TaskContext mTaskContext;

    /**
     * Written by destroy and read in each posted delivery; volatile so that read sees a write made
     * on another thread.
     */
    private volatile boolean mDestroyed;

    private Future<?> mFuture;

    public JobTask(TaskContext taskContext) {
        mTaskContext = taskContext;
    }

    protected boolean onPreExecute(boolean noCache) {
        return true;
    }

    protected abstract R doInBackground(JobExecutor executor) throws JobInterruptedException;

    protected void onError(TaskError error, boolean noCache) {
    }

    protected void onPostExecute(R result, boolean noCache) {
    }

    public void execute() {
        // Always false here; it is passed unchanged to every callback.
        final boolean noCache = false;
        if (!onPreExecute(noCache)) {
            return;
        }
        final JobExecutor executor = new JobExecutor(mTaskContext);
        // Kept so destroy can cancel the run; it stays null when onPreExecute returns false.
        mFuture = mTaskContext.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    final R result = doInBackground(executor);
                    deliver(new Runnable() {
                        @Override
                        public void run() {
                            onPostExecute(result, noCache);
                        }
                    });
                } catch (final Exception e) {
                    // Catches checked and runtime exceptions alike, including the
                    // JobInterruptedException from a cancelled await; Errors are not caught here.
                    Log.w(JobTask.this.getClass().getSimpleName(), "task failed", e);
                    deliver(new Runnable() {
                        @Override
                        public void run() {
                            onError(new TaskError(e), noCache);
                        }
                    });
                }
            }
        });
    }

    public void destroy() {
        mDestroyed = true;
        if (mFuture != null) {
            // Cancelling with true interrupts the pool thread, so a job waiting in
            // JobExecutor.await ends with JobInterruptedException, whose onError delivery is then
            // dropped.
            mFuture.cancel(true);
        }
    }

    private void deliver(final Runnable runnable) {
        mTaskContext.post(new Runnable() {
            @Override
            public void run() {
                // Checked when the runnable runs, not when it is posted, so a destroy between the
                // two still stops the callback.
                if (!mDestroyed) {
                    runnable.run();
                }
            }
        });
    }
}
