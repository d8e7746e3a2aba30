/*
 * Gives tasks two places to run: a pool of background threads for submitted work and the main
 * thread's queue for posted work, so background results can be handed back to the main thread.
 */
package com.garlavo.common.assist.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

/**
 * Where tasks run: their background threads, and the main thread their results are delivered on.
 */
public class TaskContext {

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final ExecutorService mExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            // All pool threads share the name "task"; as daemon threads they don't keep the
            // process alive.
            Thread thread = new Thread(runnable, "task");
            thread.setDaemon(true);
            return thread;
        }
    });

    public Future<?> submit(Runnable runnable) {
        return mExecutor.submit(runnable);
    }

    public void post(Runnable runnable) {
        mHandler.post(runnable);
    }
}
