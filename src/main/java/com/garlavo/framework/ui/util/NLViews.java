/*
 * Static helpers that do nothing when given a null view: one sets a click listener, and the other
 * swaps which of two views is visible, with an optional fade.
 */
package com.garlavo.framework.ui.util;

import android.view.View;
import android.view.animation.AnimationUtils;

/**
 * Null-safe helpers for views.
 */
public class NLViews {

    private NLViews() {
    }

    public static void setOnClickListener(View view, View.OnClickListener listener) {
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    /**
     * Shows one view in place of the other, with a fade when animate is set.
     */
    public static void flip(View show, View hide, boolean animate) {
        // Checking the current visibility means a view already in the target state replays no
        // animation; an INVISIBLE view counts as not shown and becomes VISIBLE.
        if (show != null && show.getVisibility() != View.VISIBLE) {
            if (animate) {
                show.startAnimation(AnimationUtils.loadAnimation(show.getContext(), android.R.anim.fade_in));
            }
            show.setVisibility(View.VISIBLE);
        }
        if (hide != null && hide.getVisibility() != View.GONE) {
            if (animate) {
                hide.startAnimation(AnimationUtils.loadAnimation(hide.getContext(), android.R.anim.fade_out));
            }
            // GONE, not INVISIBLE, so the hidden view also gives up its layout space.
            hide.setVisibility(View.GONE);
        }
    }
}
