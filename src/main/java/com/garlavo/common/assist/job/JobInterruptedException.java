package com.garlavo.common.assist.job;

/**
 * Thrown when a task is stopped while it waits for one of its jobs.
 */
public class JobInterruptedException extends Exception {

    private static final long serialVersionUID = 1L;

    public JobInterruptedException(Throwable cause) {
        super(cause);
    }
}
