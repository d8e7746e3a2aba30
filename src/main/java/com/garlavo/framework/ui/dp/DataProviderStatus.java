package com.garlavo.framework.ui.dp;

/**
 * Describes one load of a data provider to its callback.
 */
public class DataProviderStatus
{

    private final boolean mRefreshing;

    public DataProviderStatus(boolean refreshing)
    {
        mRefreshing = refreshing;
    }

    /**
     * True when the load refreshes data the callback has already shown (its loaded flag was set
     * when the load started), such as a pull to refresh; false for a first or reset load.
     */
    public boolean isRefreshing()
    {
        return mRefreshing;
    }
}
