package com.garlavo.collegesports.bean.collection;

import java.util.List;

/**
 * A list of items that share a type.
 */
public class TypedGroup<T> {

    public final List<T> list;
    public final int type;

    public TypedGroup(List<T> list, int type) {
        this.list = list;
        this.type = type;
    }
}
