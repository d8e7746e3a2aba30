package com.garlavo.common.util;

import android.content.res.Resources;

/**
 * Ids of the platform action bar's views.
 */
public class ActionBarUtil {

    /**
     * The id of the action bar's title view; 0 when the platform has none.
     */
    public static int getTitleIdentifier() {
        return Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
    }
}
