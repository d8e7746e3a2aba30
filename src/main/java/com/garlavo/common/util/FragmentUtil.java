package com.garlavo.common.util;

import android.support.v4.app.Fragment;

/**
 * Finds the callback a fragment reports to: its host activity.
 */
public class FragmentUtil {

    /**
     * Null when the host activity does not implement the callback type.
     */
    public static <T> T getCallback(Fragment fragment, Class<T> type) {
        Object activity = fragment.getActivity();
        return type.isInstance(activity) ? type.cast(activity) : null;
    }
}
