package com.garlavo.collegesports.ui.widget.swipe;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Its content (the first child) with a header above it and a footer below it, out of sight:
 * pulling the content down from its top shows the header, pulling it up from its bottom the
 * footer. Released once the header (footer) shows in full, the layout turns to state 1 (2) and
 * tells its listener; else it returns to state 0.
 */
public class SwipeLayout extends FrameLayout
{

    public interface OnStateChangedListener
    {
        void onStateChanged(int state, int last);
    }

    private static final int STATE_NORMAL = 0;

    private static final int STATE_HEADER = 1;

    private static final int STATE_FOOTER = 2;

    private View mHeader;

    private View mFooter;

    private OnStateChangedListener mListener;

    private int mState = STATE_NORMAL;

    private Animator mAnimator;

    private float mDownY;

    private final int mTouchSlop;

    public SwipeLayout(Context context)
    {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnStateChangedListener(OnStateChangedListener listener)
    {
        mListener = listener;
    }

    public void setHeader(View header)
    {
        mHeader = replace(mHeader, header);
    }

    public void setFooter(View footer)
    {
        mFooter = replace(mFooter, footer);
    }

    /**
     * A view still in another layout, such as the one this layout replaces, moves here.
     */
    private View replace(View old, View view)
    {
        if (old != view)
        {
            removeView(old);
            if (view != null)
            {
                if (view.getParent() != null)
                {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                addView(view);
            }
        }
        return view;
    }

    /**
     * Scrolls to the state's end (the header, the footer or neither shown) and tells the listener
     * of a new state.
     */
    public void setState(int state, boolean animate)
    {
        int last = mState;
        mState = state;
        int target = state == STATE_HEADER && mHeader != null ? -mHeader.getHeight()
                : state == STATE_FOOTER && mFooter != null ? mFooter.getHeight() : 0;
        if (mAnimator != null)
        {
            mAnimator.cancel();
            mAnimator = null;
        }
        if (animate)
        {
            mAnimator = ObjectAnimator.ofInt(this, "scrollY", target).setDuration(200);
            mAnimator.start();
        }
        else
        {
            scrollTo(0, target);
        }
        if (state != last && mListener != null)
        {
            mListener.onStateChanged(state, last);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        if (mHeader != null)
        {
            mHeader.layout(0, -mHeader.getMeasuredHeight(), right - left, 0);
        }
        if (mFooter != null)
        {
            mFooter.layout(0, bottom - top, right - left, bottom - top + mFooter.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
        {
            mDownY = event.getY();
            return false;
        }
        float pulled = event.getY() - mDownY;
        View content = getChildAt(0);
        return event.getActionMasked() == MotionEvent.ACTION_MOVE
                && (pulled > mTouchSlop && mHeader != null && !content.canScrollVertically(-1)
                || pulled < -mTouchSlop && mFooter != null && !content.canScrollVertically(1));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        float pulled = event.getY() - mDownY;
        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Pulled no farther than the header or footer reaches.
                scrollTo(0, (int) -(pulled > 0 ? Math.min(pulled, mHeader != null ? mHeader.getHeight() : 0)
                        : Math.max(pulled, mFooter != null ? -mFooter.getHeight() : 0)));
                break;
            case MotionEvent.ACTION_UP:
                setState(getScrollY() < 0 && -getScrollY() >= mHeader.getHeight() ? STATE_HEADER
                        : getScrollY() > 0 && getScrollY() >= mFooter.getHeight() ? STATE_FOOTER : STATE_NORMAL, true);
                break;
            default:
                setState(STATE_NORMAL, true);
                break;
        }
        return true;
    }
}
