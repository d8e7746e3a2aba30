package com.garlavo.common.assist.task;

/**
 * Why a task stopped without a result.
 */
public class TaskError {

    public final Throwable cause;

    public TaskError(Throwable cause) {
        this.cause = cause;
    }
}
