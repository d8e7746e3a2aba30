/*
 * Stand-in for com.longevitysoft.android.xml.plist (android-plist-parser, not served by any
 * registry): the property list values com.garlavo.media.core.PListUtil builds and
 * DoubleClickManager reads. Only the members those callers use.
 */
package com.longevitysoft.android.xml.plist.domain;

/**
 * A value in a property list.
 */
public abstract class PListObject {
}
