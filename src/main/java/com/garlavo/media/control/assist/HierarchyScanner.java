package com.garlavo.media.control.assist;

import android.view.View;
import android.view.ViewGroup;

/**
 * Turns a view group's child added and removed events into one event for each view of the
 * child's subtree, the child first: the inflater adds whole subtrees, in which the views of
 * interest sit deep down.
 */
public abstract class HierarchyScanner implements ViewGroup.OnHierarchyChangeListener {

    @Override
    public void onChildViewAdded(View parent, View child) {
        scan(child, true);
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {
        scan(child, false);
    }

    public abstract void onDescendantViewAdded(View view);

    public abstract void onDescendantViewRemoved(View view);

    private void scan(View view, boolean added) {
        if (added) {
            onDescendantViewAdded(view);
        } else {
            onDescendantViewRemoved(view);
        }
        if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                scan(group.getChildAt(i), added);
            }
        }
    }
}
