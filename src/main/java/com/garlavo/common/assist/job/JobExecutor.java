package com.garlavo.common.assist.job;

import com.garlavo.common.assist.task.TaskContext;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

/**
 * Runs the jobs of one task: now, on the calling thread, or in the background of the task's
 * context, to be awaited later.
 */
public class JobExecutor {

    private final TaskContext mTaskContext;

    public JobExecutor(TaskContext taskContext) {
        mTaskContext = taskContext;
    }

    public <J extends Job<?>> J submit(final J job) {
        job.mFuture = mTaskContext.submit(new Runnable() {
            @Override
            public void run() {
                job.run();
            }
        });
        return job;
    }

    public <J extends Job<?>> J execute(J job) {
        job.run();
        return job;
    }

    /**
     * Waits until a submitted job has run; a job that was not submitted is returned as it is.
     */
    public <J extends Job<?>> J await(J job) throws JobInterruptedException {
        if (job.mFuture != null) {
            try {
                job.mFuture.get();
            } catch (InterruptedException e) {
                throw new JobInterruptedException(e);
            } catch (CancellationException e) {
                throw new JobInterruptedException(e);
            } catch (ExecutionException e) {
                // Job.run catches the job's exceptions, so the job's result already tells it.
            }
        }
        return job;
    }
}
