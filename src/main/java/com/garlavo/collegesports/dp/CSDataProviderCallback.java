package com.garlavo.collegesports.dp;

import com.garlavo.framework.ui.dp.DataProviderStatus;

/**
 * Receives the steps of a data provider's load, all on the main thread: onPreExecute when the
 * load starts, then either onPostExecute with the result or onError. The loaded flag tells a
 * first load from a refresh of data already shown.
 */
public abstract class CSDataProviderCallback<T>
{

    private boolean mLoaded;

    public abstract void onPreExecute(DataProviderStatus status);

    public abstract void onPostExecute(T result, DataProviderStatus status);

    public abstract void onError(DataProviderStatus status);

    public boolean isLoaded()
    {
        return mLoaded;
    }

    /**
     * Returns this callback, so a reset can be passed straight to a load.
     */
    public CSDataProviderCallback<T> setLoaded(boolean loaded)
    {
        mLoaded = loaded;
        return this;
    }
}
