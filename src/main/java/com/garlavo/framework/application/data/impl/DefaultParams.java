package com.garlavo.framework.application.data.impl;

import java.util.HashMap;
import java.util.Map;

/**
 * Named values that fill the {name} placeholders of a configured url. A subclass may put its
 * values in initialize(), which runs once, before the first read.
 */
public class DefaultParams
{

    private final Map<String, String> mParams = new HashMap<String, String>();

    private boolean mInitialized;

    protected void initialize()
    {
    }

    public DefaultParams put(String key, String value)
    {
        mParams.put(key, value);
        return this;
    }

    public String get(String key)
    {
        if (!mInitialized)
        {
            mInitialized = true;
            initialize();
        }
        return mParams.get(key);
    }

    /**
     * Whether the key was put, with a value or null.
     */
    public boolean has(String key)
    {
        return get(key) != null || mParams.containsKey(key);
    }
}
