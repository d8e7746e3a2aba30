package com.garlavo.collegesports.bean.collection;

import java.util.List;

/**
 * A list with the item selected in it.
 */
public class SelectedGroup<T>
{

    public List<T> list;

    public T selection;

    public SelectedGroup(List<T> list, T selection)
    {
        this.list = list;
        this.selection = selection;
    }
}
