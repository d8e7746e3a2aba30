/*
 * Turns a downward drag, begun while the first child is at its top, into a pull of mPulled pixels.
 * That pull fills the top bar in proportion to the refresh distance. Releasing past that distance
 * calls setRefreshing(true) and then the listener. The bar stays full until the caller ends it
 * with setRefreshing(false). While refreshing or disabled, touches are neither intercepted nor
 * handled.
 */
package com.garlavo.collegesports.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Pull to refresh: pulling its content down from the top, past a set distance, asks its listener
 * to refresh. A bar across its top shows the pull and, while refreshing, stays full. Disabled, it
 * takes no pull.
 */
public class SwipeRefreshLayout extends FrameLayout
{

    public interface OnRefreshListener
    {
        void onRefresh();
    }

    /**
     * Sizes in dp, scaled by density in the constructor. At density 2, the bar is 8 px high and
     * the refresh distance is 128 px.
     */
    private static final int BAR_HEIGHT_DP = 4;

    private static final int DISTANCE_TO_REFRESH_DP = 64;

    private OnRefreshListener mListener;

    private boolean mRefreshing;

    private boolean mBeingDragged;

    private float mDownY;

    /**
     * How far the current touch has moved down from mDownY, never negative; 0 when not pulling.
     */
    private float mPulled;

    /**
     * Moves shorter than this are left to the child as taps or small scrolls.
     */
    private final int mTouchSlop;

    private final float mDistanceToRefresh;

    private final float mBarHeight;

    private final Paint mPaint = new Paint();

    public SwipeRefreshLayout(Context context)
    {
        this(context, null);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mDistanceToRefresh = DISTANCE_TO_REFRESH_DP * density;
        mBarHeight = BAR_HEIGHT_DP * density;
        mPaint.setColor(0xFF3F7FBF);
        setWillNotDraw(false);
    }

    public void setOnRefreshListener(OnRefreshListener listener)
    {
        mListener = listener;
    }

    public boolean isRefreshing()
    {
        return mRefreshing;
    }

    public void setRefreshing(boolean refreshing)
    {
        mRefreshing = refreshing;
        // Clearing the pull means the bar is either full while refreshing or gone.
        mPulled = 0;
        invalidate();
    }

    private boolean canChildScrollUp()
    {
        View child = getChildCount() > 0 ? getChildAt(0) : null;
        // A child that can still scroll up is not at its top, so the drag scrolls it rather than
        // pulling.
        return child != null && child.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        // No pull starts while refreshing, and none while the child is scrolled down.
        if (!isEnabled() || mRefreshing || canChildScrollUp())
        {
            return false;
        }
        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                mBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a downward move past the slop intercepts; an upward move leaves the events
                // to the child.
                mBeingDragged = event.getY() - mDownY > mTouchSlop;
                break;
            default:
                mBeingDragged = false;
                break;
        }
        return mBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (!isEnabled() || mRefreshing)
        {
            return false;
        }
        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving back above the down point clamps the pull to 0.
                mPulled = Math.max(0, event.getY() - mDownY);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // At density 2, a release after a 100 px pull is under 128 px, so the bar clears
                // and the listener is not called.
                boolean refresh = mPulled >= mDistanceToRefresh;
                mBeingDragged = false;
                // The listener is called after the state is set, so isRefreshing is already true
                // inside it.
                setRefreshing(refresh);
                if (refresh && mListener != null)
                {
                    mListener.onRefresh();
                }
                break;
            default:
                mBeingDragged = false;
                // A cancel or any other action drops the pull without refreshing.
                setRefreshing(false);
                break;
        }
        // Taking every event keeps the following moves and the release coming here.
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        super.dispatchDraw(canvas);
        // For example, a 64 px pull against a 128 px distance fills half the width. A pull past
        // the distance caps the bar at full width.
        float width = mRefreshing ? getWidth() : getWidth() * Math.min(1f, mPulled / mDistanceToRefresh);
        if (width > 0)
        {
            canvas.drawRect(0, 0, width, mBarHeight, mPaint);
        }
    }
}
