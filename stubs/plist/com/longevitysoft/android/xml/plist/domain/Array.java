/*
 * Stand-in for com.longevitysoft.android.xml.plist (android-plist-parser, not served by any
 * registry): only the members the player calls.
 */
package com.longevitysoft.android.xml.plist.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * A property list array: its values in document order.
 */
public class Array extends PListObject {

    private final List<PListObject> mItems = new ArrayList<>();

    public int size() {
        return mItems.size();
    }

    public PListObject get(int index) {
        return mItems.get(index);
    }

    public void add(PListObject item) {
        mItems.add(item);
    }
}
