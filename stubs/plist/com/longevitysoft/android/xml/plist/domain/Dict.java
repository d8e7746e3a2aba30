/*
 * Stand-in for com.longevitysoft.android.xml.plist (android-plist-parser, not served by any
 * registry): only the members the player calls.
 */
package com.longevitysoft.android.xml.plist.domain;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A property list dictionary: its values by key, in document order.
 */
public class Dict extends PListObject {

    private final Map<java.lang.String, PListObject> mConfigMap = new LinkedHashMap<>();

    public Map<java.lang.String, PListObject> getConfigMap() {
        return mConfigMap;
    }

    public void putConfig(java.lang.String key, PListObject value) {
        mConfigMap.put(key, value);
    }
}
