/*
 * Stand-in for com.longevitysoft.android.xml.plist (android-plist-parser, not served by any
 * registry): only the members the player calls.
 */
package com.longevitysoft.android.xml.plist.domain;

/**
 * A property list string.
 */
public class String extends PListObject {

    private final java.lang.String mValue;

    public String(java.lang.String value) {
        mValue = value;
    }

    public java.lang.String getValue() {
        return mValue;
    }
}
