package com.garlavo.collegesports.dp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.garlavo.framework.ui.dp.DataProviderStatus;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Base of the app's data providers, made by CSDataProviderFactory for a fragment that destroys
 * it in onDetach. Each load runs its work off the main thread and hands the result or the error
 * to its callback on the main thread; after destroy() nothing more is delivered.
 */
public abstract class CSDataProvider
{

    private static final String TAG = "CSDataProvider";

    private static final Executor EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory()
    {
        @Override
        public Thread newThread(Runnable runnable)
        {
            Thread thread = new Thread(runnable, "data-provider");
            thread.setDaemon(true);
            return thread;
        }
    });

    private Context mContext;

    private Handler mHandler;

    private volatile boolean mDestroyed;

    void attach(Context context)
    {
        mContext = context.getApplicationContext();
        mHandler = new Handler(Looper.getMainLooper());
    }

    protected Context getContext()
    {
        return mContext;
    }

    public void destroy()
    {
        mDestroyed = true;
    }

    /**
     * Starts a load from the main thread: onPreExecute now, work in the background, then
     * onPostExecute with its result, or onError when it throws.
     */
    protected <T> void load(final CSDataProviderCallback<T> callback, final Callable<T> work)
    {
        final DataProviderStatus status = new DataProviderStatus(callback.isLoaded());
        callback.onPreExecute(status);
        EXECUTOR.execute(new Runnable()
        {
            @Override
            public void run()
            {
                T result = null;
                Exception error = null;
                try
                {
                    result = work.call();
                }
                catch (Exception e)
                {
                    Log.w(TAG, "load failed", e);
                    error = e;
                }
                deliver(callback, result, error, status);
            }
        });
    }

    private <T> void deliver(final CSDataProviderCallback<T> callback, final T result, final Exception error,
            final DataProviderStatus status)
    {
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (mDestroyed)
                {
                    return;
                }
                if (error == null)
                {
                    callback.onPostExecute(result, status);
                }
                else
                {
                    callback.onError(status);
                }
            }
        });
    }
}
