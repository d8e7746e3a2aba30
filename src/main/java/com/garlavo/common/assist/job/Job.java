package com.garlavo.common.assist.job;

import android.util.Log;

import java.util.concurrent.Future;

/**
 * One step of a task, run by a {@link JobExecutor}: it keeps what it produced in {@link #result}
 * and reports {@link #RESULT_SUCCESS} from {@link #getJobResult()} once it ran without an
 * exception.
 */
public abstract class Job<R> {

    public static final int RESULT_SUCCESS = -1;
    public static final int RESULT_FAILED = 0;

    public R result;

    private volatile int mJobResult = RESULT_FAILED;

    /**
     * Set when the job was submitted to run in the background.
     */
    Future<?> mFuture;

    /**
     * Does the work; any exception fails the job.
     */
    protected abstract void onExecute() throws Exception;

    public int getJobResult() {
        return mJobResult;
    }

    final void run() {
        try {
            onExecute();
            mJobResult = RESULT_SUCCESS;
        } catch (Exception e) {
            Log.w(getClass().getSimpleName(), "job failed", e);
        }
    }
}
