package com.garlavo.collegesports.dp;

import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * Makes the data provider of a fragment.
 */
public class CSDataProviderFactory
{

    private static final CSDataProviderFactory INSTANCE = new CSDataProviderFactory();

    public static CSDataProviderFactory getInstance()
    {
        return INSTANCE;
    }

    /**
     * For a fragment that is attached, so its activity gives the context.
     */
    public <T extends CSDataProvider> T createDataProvider(Fragment owner, Class<T> type)
    {
        return createDataProvider(owner.getActivity(), owner, type);
    }

    /**
     * The owner destroys the provider when it detaches; the provider keeps only the application
     * context.
     */
    public <T extends CSDataProvider> T createDataProvider(Context context, Fragment owner, Class<T> type)
    {
        try
        {
            T provider = type.newInstance();
            provider.attach(context);
            return provider;
        }
        catch (InstantiationException e)
        {
            throw new IllegalArgumentException(type.getName(), e);
        }
        catch (IllegalAccessException e)
        {
            throw new IllegalArgumentException(type.getName(), e);
        }
    }
}
