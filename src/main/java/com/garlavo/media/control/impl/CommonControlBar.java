/*
 * Shows and hides a panel of controls, with optional show and hide animations. Two conditions
 * combine into showable: supported and requested visible. The show/hide request is kept apart in
 * mShowing, so the bar is visible only while it is both requested and showable. When showable
 * flips, onShowableChanged applies the stored request again, but only after the first show or hide
 * call. The end listener of the hide animation sets GONE once the animation finishes, and
 * tryClearAnimation silences that listener while a running animation is cancelled, so only a hide
 * animation that completes can hide the bar.
 */
package com.garlavo.media.control.impl;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.garlavo.media.control.VideoController;
import com.garlavo.media.control.assist.StyleableManager;

/**
 * 默认的控制面板，各个控件都直接填充在该Layout底下。
 *
 * xml
 *  <pre><code>
 *  &lt;com.garlavo.media.control.impl.CommonControlBar
 *      android:layout_width="fill_parent"
 *      android:layout_height="fill_parent"
 *      android:background="#88000000"
 *      android:clickable="true"
 *      android:orientation="vertical"&gt;
 *      //same as controllers
 *      [...]
 *  &lt;/com.garlavo.media.control.impl.CommonControlBar&gt;
 *  </code></pre>
 *
 *  <table>
 *      <tr>
 *          <td><b>attr</b></td>
 *          <td><b>description</b></td>
 *      </tr>
 *      <tr>
 *          <td><code>m_showAnimation</code></td>
 *          <td>Resource id of the show animation.</td>
 *      </tr>
 *      <tr>
 *          <td><code>m_hideAnimation</code></td>
 *          <td>Resource id of the hide animation.</td>
 *      </tr>
 *  </table>
 */
public class CommonControlBar extends LinearLayout implements VideoController.ControlBar {

    private static final StyleableManager.StyleableCreator CREATOR = new StyleableManager.StyleableCreator() {
        @Override
        protected String styleable() {
            return "M_CommonControlBar";
        }
    };

    /**
     * True until the first show or hide. That first call acts even if the state matches, it never
     * animates a hide, and until then updateState fires no callbacks.
     */
    private boolean mFirst;
    private boolean mSupported;
    private boolean mRequestedVisible;
    /**
     * The last request from show or hide, which can differ from what is on screen when the bar is
     * not showable.
     */
    private boolean mShowing;
    /**
     * Kept so that onShowableChanged can replay a pending show with the same animation choice.
     */
    private boolean mShowingAnimation;
    private boolean mTempBlockAnimationEndListener;
    private Animation mShowAnimation;
    private Animation mHideAnimation;

    private final Animation.AnimationListener mHideAnimationListener =
            new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The bar is hidden only if this end came from a hide that ran to completion
                    // and no show was requested meanwhile.
                    if (!mTempBlockAnimationEndListener && !mShowing) {
                        setVisibility(GONE);
                    }
                }
            };

    public CommonControlBar(Context context) {
        super(context);
        initialize(context, null);
    }

    public CommonControlBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    private void initialize(Context context, AttributeSet attrs) {
        mFirst = true;
        mSupported = true;
        mRequestedVisible = true;

        initStyleable(context, attrs);

        // A clickable view consumes touches, so taps on the bar's background do not reach the
        // views behind it.
        setClickable(true);
        setAnimationCacheEnabled(false);

        // Because mFirst is still true, this triggers no visibility change. The bar keeps its
        // default visibility until the first show or hide.
        updateState(mSupported, mRequestedVisible);
    }

    private void initStyleable(Context context, AttributeSet attrs) {
        if (attrs != null) {
            StyleableManager manager = CREATOR.create(context);
            if (manager != null) {
                TypedArray array = context.obtainStyledAttributes(
                        attrs, manager.array, 0, 0);

                int index = manager.getAttributeIndex("m_supported");
                if (index != StyleableManager.INVALID_INDEX)
                    mSupported = array.getBoolean(index, mSupported);

                index = manager.getAttributeIndex("m_showAnimation");
                if (index != StyleableManager.INVALID_INDEX) {
                    // -1 marks an absent resource, and the animation is loaded only when a real
                    // resource id is given.
                    int anim = array.getResourceId(index, -1);
                    if (anim != -1) {
                        setShowAnimation(anim);
                    }
                }

                index = manager.getAttributeIndex("m_hideAnimation");
                if (index != StyleableManager.INVALID_INDEX) {
                    int anim = array.getResourceId(index, -1);
                    if (anim != -1) {
                        setHideAnimation(anim);
                    }
                }

                array.recycle();
            }
        }
    }

    @Override
    public boolean isSupported() {
        return mSupported;
    }

    @Override
    public boolean isShowable() {
        return mSupported && mRequestedVisible;
    }

    @Override
    public void setSupported(boolean supported) {
        // updateState is called only on a real change, and it compares the showable state before
        // and after.
        if (mSupported != supported) {
            updateState(supported, mRequestedVisible);
        }
    }

    @Override
    public void setRequestedVisible(boolean requestedVisible) {
        if (mRequestedVisible != requestedVisible) {
            updateState(mSupported, requestedVisible);
        }
    }

    @Override
    public void show(boolean animation) {
        mShowingAnimation = animation;

        // A repeated show while already showing only records the animation flag; it does not
        // restart the animation.
        if (mFirst || !mShowing) {
            mFirst = false;
            mShowing = true;

            // When not showable, the bar is only marked as showing and stays hidden.
            // onShowableChanged makes it visible once it becomes showable.
            if (isShowable()) {
                onShow(animation);
            } else {
                onHide(false);
            }
        }
    }

    @Override
    public void hide(boolean animation) {
        // This is captured before mFirst is cleared, so the first hide always goes straight to
        // GONE with no animation.
        boolean first = mFirst;
        if (first || mShowing) {
            mFirst = false;
            mShowing = false;

            onHide(animation && !first);
        }
    }

    public void setShowAnimation(int resource) {
        setShowAnimation(AnimationUtils.loadAnimation(getContext(), resource));
    }

    public void setShowAnimation(Animation animation) {
        mShowAnimation = animation;
    }

    public void setHideAnimation(int resource) {
        setHideAnimation(AnimationUtils.loadAnimation(getContext(), resource));
    }

    public void setHideAnimation(Animation animation) {
        mHideAnimation = animation;
        if (mHideAnimation != null) {
            // Only the hide animation gets the listener, because it is the one that delays GONE
            // until it ends.
            mHideAnimation.setAnimationListener(mHideAnimationListener);
        }
    }

    /**
     * Callback for showing. The default behaviour of this is calling
     * {@link android.view.View#setVisibility(int)} with {@link android.view.View#VISIBLE}.
     * @param animation  true if a animation start is needed to complete the state switching.
     */
    protected void onShow(boolean animation) {
        // A running hide animation is cancelled first, with its end listener blocked, so it cannot
        // set GONE after the bar is shown.
        tryClearAnimation();

        setVisibility(VISIBLE);
        tryStartAnimation(mShowAnimation, animation);
    }

    /**
     * Callback for hidden. The default behaviour of this is calling
     * {@link android.view.View#setVisibility(int)} with {@link android.view.View#GONE}.
     * @param animation true if a animation start is needed to complete the state switching.
     */
    protected void onHide(boolean animation) {
        tryClearAnimation();

        // If the bar is not showable, it goes GONE at once. Otherwise a started hide animation
        // leaves the bar visible until its end listener hides it, and with no animation the bar
        // goes GONE now.
        if (!isShowable() || !tryStartAnimation(mHideAnimation, animation)) {
            setVisibility(GONE);
        }
    }

    /**
     * Callback for showable state changed. The default behaviour of this is calling
     * {@link #onShow(boolean)} or {@link #onHide(boolean)} in different case.
     * @param showable Current showable state.
     */
    protected void onShowableChanged(boolean showable) {
        if (showable) {
            // Becoming showable shows the bar only if a show was requested; a pending hide keeps
            // it hidden.
            if (mShowing) {
                onShow(mShowingAnimation);
            }
        } else {
            // Losing showable hides the bar at once with no animation, whatever was requested.
            onHide(false);
        }
    }

    private void updateState(boolean supported, boolean requestedVisible) {
        // The showable state before and after is compared to find a real change. For example,
        // setSupported(false) while visible was requested turns true into false and calls
        // onShowableChanged(false).
        boolean lastShowable = isShowable();
        mSupported = supported;
        mRequestedVisible = requestedVisible;
        boolean currShowable = isShowable();

        if (currShowable != lastShowable && !mFirst) {
            onShowableChanged(currShowable);
        }
    }

    private boolean tryStartAnimation(Animation animation, boolean enable) {
        if (enable && animation != null) {
            // The animation is reset so a reused object runs again from its start.
            animation.reset();
            startAnimation(animation);
            return true;
        } else {
            return false;
        }
    }

    private void tryClearAnimation() {
        // The flag makes the hide listener ignore any end callback raised while the current
        // animation is cleared; finally restores the flag even if clearing throws.
        mTempBlockAnimationEndListener = true;
        try {
            clearAnimation();
        } finally {
            mTempBlockAnimationEndListener = false;
        }
    }
}
