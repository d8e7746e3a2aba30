/*
 * Stand-in for com.longevitysoft.android.xml.plist (android-plist-parser, not served by any
 * registry): only the members the player calls.
 */
package com.longevitysoft.android.xml.plist.domain;

/**
 * A property list integer.
 */
public class Integer extends PListObject {

    private final java.lang.Integer mValue;

    public Integer(int value) {
        mValue = value;
    }

    public java.lang.Integer getValue() {
        return mValue;
    }
}
