/*
 * Turns raw touch events on a media view into higher-level callbacks: clicks, double clicks,
 * single-axis scrolls with running and final offsets, pinch steps, and a corner-hold debug
 * trigger. Callers feed each event through onTouchEvent or onContainerTouchEvent. These refresh
 * the view size, let handleTouchEvent track pinch state and finish scrolls, and then pass the
 * event to the platform GestureDetector unless a pinch step consumed it. The inner gesture
 * listener and handleTouchEvent share mState, so a pinch in progress suppresses scrolling and an
 * active scroll keeps a pinch from starting. testDebug is a separate entry point and must be given
 * the container's events itself.
 */
package com.garlavo.media.control.assist;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class MediaGestureDetector {

  /**
   * The default border for scrolling.<br>
   * Base unit is DP.
   */
  public static final float DEFAULT_SCROLL_BORDER = 20.0F;
  /**
   * The default min distance needed for debugging.<br>
   * Base unit is DP.
   */
  public static final float DEFAULT_MIN_DEBUG_DISTANCE_DP = 80.0F;
  /**
   * The default min distance needed for pinching.<br>
   * Base unit is DP.
   */
  public static final float DEFAULT_MIN_PINCH_DISTANCE_DP = 150.0F;

  /**
   * How long, in milliseconds, a touch must stay in the debug corner before onDebug fires.
   */
  private static final long DEBUG_TIMEOUT = 5000L;

  private static final int MSG_DEBUG = 1;
  private static final int STATE_IDEL = 0;
  private static final int STATE_PINCHING = 1;
  private static final int STATE_SCROLLING_HORIZONTALLY = 2;
  private static final int STATE_SCROLLING_VERTICALLY = 3;

  /**
   * Returns the squared length of the vector, so pinch distances are compared in squared pixels
   * and no square root is taken.
   */
  private static final float computePinchDistance(float x, float y) {
    return x * x + y * y;
  }

  /**
   * Squared distance between the first two pointers, or -1 when fewer than two are down;
   * handleTouchEvent treats a negative result as the end of a pinch.
   */
  private static final float computePinchDistance(MotionEvent event) {
    float distance;
    if (event.getPointerCount() >= 2) {
      float x = event.getX(0) - event.getX(1);
      float y = event.getY(0) - event.getY(1);
      distance = computePinchDistance(x, y);
    } else {
      distance = -1.0F;
    }
    return distance;
  }

  private final float mDensity;
  private final GestureDetector mGestureDetector;
  private OnMediaGestureListener mListener;

  private float mScrollBorder;
  private float mMinDebugDistance;
  private float mMinPinchDistance;

  private boolean mPinchSupported = true;
  private boolean mDoubleClickSupported = true;
  private boolean mScrollHorizontallySupported = true;
  private boolean mScrollVerticallySupported = true;

  private boolean mTestingDebug;

  private int mWidth;
  private int mHeight;

  /**
   * Shared by handleTouchEvent and the gesture listener; every up or cancel event returns it to
   * STATE_IDEL.
   */
  private int mState = STATE_IDEL;
  /**
   * True only while the current gesture began inside the scroll border; set in onDown and cleared
   * on up or cancel.
   */
  private boolean mScrollDown;
  /**
   * Last offset reported during a scroll, kept so the finish callback can repeat it.
   */
  private int mScrollOffset;
  private float mStartPinchDistance;

  /**
   * Created during field initialisation, so it uses the looper of the thread that constructs the
   * detector; the delayed MSG_DEBUG clears the debug flag and calls onDebug.
   */
  private final Handler mHandler = new Handler(new Handler.Callback() {
    public boolean handleMessage(Message msg) {
      boolean handled = false;
      switch (msg.what) {
        case MSG_DEBUG: {
          mTestingDebug = false;
          if (mListener != null) {
            mListener.onDebug();
          }

          handled = true;

          break;
        }
      }
      return handled;
    }
  });
  private final GestureDetector.SimpleOnGestureListener mOnGestureListener = new GestureDetector.SimpleOnGestureListener() {
    // Scrolling is allowed only when the gesture starts at least mScrollBorder from every edge:
    // with a 1080-pixel wide view and a 40-pixel border, x must lie in [40, 1040). Returning true
    // keeps the detector reporting the rest of the gesture.
    public boolean onDown(MotionEvent e) {
      float borderLeft = mScrollBorder;
      float borderTop = mScrollBorder;
      float borderRight = mWidth - mScrollBorder;
      float borderBottom = mHeight - mScrollBorder;
      float x = e.getX();
      float y = e.getY();
      mScrollDown = x >= borderLeft && x < borderRight && y >= borderTop && y < borderBottom;
      return true;
    }

    // With double clicks disabled, the click is reported at once on tap up; with them enabled, it
    // waits for onSingleTapConfirmed so that a double tap is not also reported as a click.
    public boolean onSingleTapUp(MotionEvent e) {
      return !mDoubleClickSupported && mListener != null && mListener.onClick();
    }

    public boolean onSingleTapConfirmed(MotionEvent e) {
      return mDoubleClickSupported && mListener != null && mListener.onClick();
    }

    public boolean onDoubleTap(MotionEvent e) {
      return mDoubleClickSupported && mListener != null && mListener.onDoubleClick();
    }

    private float mStartScrollPosition;

    // The larger absolute distance on the first scroll event fixes the axis, with ties going
    // horizontal. If that axis is disabled, the state stays idle and the choice is retried on the
    // next event. While pinching, neither case matches and nothing is reported.
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
      boolean handled = false;
      if (mScrollDown) {
        if (mState == STATE_IDEL) {
          if (Math.abs(distanceX) >= Math.abs(distanceY)) {
            if (mScrollHorizontallySupported) {
              // Offsets are measured from the down event's position, not from where the scroll was
              // recognised.
              mStartScrollPosition = e1.getX();
              mState = STATE_SCROLLING_HORIZONTALLY;
            }
          } else {
            if (mScrollVerticallySupported) {
              mStartScrollPosition = e1.getY();
              mState = STATE_SCROLLING_VERTICALLY;
            }
          }
        }

        switch (mState) {
          case STATE_SCROLLING_HORIZONTALLY: {
            int offset = computeScrollOffset(e2.getX());
            if (mListener != null) {
              // GestureDetector gives distance as previous minus current, so the sign is flipped
              // to make a rightward move positive.
              mListener.onScrollHorizontally((int) -distanceX, offset);
            }
            handled = true;
            break;
          }
          case STATE_SCROLLING_VERTICALLY: {
            int offset = computeScrollOffset(e2.getY());
            if (mListener != null) {
              mListener.onScrollVertically((int) -distanceY, offset);
            }
            handled = true;
            break;
          }
        }
      }

      return handled;
    }

    // Also stores the result in mScrollOffset for the finish callback.
    private int computeScrollOffset(float current) {
      return mScrollOffset = (int) (current - mStartScrollPosition);
    }
  };

  public MediaGestureDetector(Context context) {
    this(context, null);
  }

  public MediaGestureDetector(Context context, OnMediaGestureListener listener) {
    this.mDensity = context.getResources().getDisplayMetrics().density;
    this.mGestureDetector = new GestureDetector(context, this.mOnGestureListener);
    // With long press off, a press held still does not turn into a long press, after which the
    // platform detector stops reporting scrolls.
    this.mGestureDetector.setIsLongpressEnabled(false);

    // Defaults are in dp and are converted with the display density captured above.
    setOnGestureListener(listener);
    setScrollBorderDP(DEFAULT_SCROLL_BORDER);
    setMinDebugDistanceDP(DEFAULT_MIN_DEBUG_DISTANCE_DP);
    setMinPinchDistanceDP(DEFAULT_MIN_PINCH_DISTANCE_DP);
  }

  public void setOnGestureListener(OnMediaGestureListener listener) {
    mListener = listener;
  }

  public void setScrollBorderDP(float scrollBorder) {
    this.setScrollBorderPX(this.mDensity * scrollBorder);
  }

  public void setScrollBorderPX(float scrollBorder) {
    mScrollBorder = scrollBorder;
  }

  public void setMinDebugDistanceDP(float minDebugDistance) {
    this.setMinDebugDistancePX(this.mDensity * minDebugDistance);
  }

  public void setMinDebugDistancePX(float minDebugDistance) {
    mMinDebugDistance = minDebugDistance;
  }

  public void setMinPinchDistanceDP(float minPinchDistance) {
    setMinPinchDistancePX(this.mDensity * minPinchDistance);
  }

  /**
   * The threshold is stored as 2·d² to match computePinchDistance: 150 dp at density 2 is 300 px,
   * stored as 180000. Zero or negative input stores 0, so any change in distance counts.
   */
  public void setMinPinchDistancePX(float minPinchDistance) {
    if (minPinchDistance > 0.0F) {
      mMinPinchDistance = computePinchDistance(minPinchDistance, minPinchDistance);
    } else {
      mMinPinchDistance = 0.0F;
    }
  }

  public void setPinchSupported(boolean pinchSupported) {
    mPinchSupported = pinchSupported;
  }

  public void setDoubleClickSupported(boolean doubleClickSupported) {
    mDoubleClickSupported = doubleClickSupported;
  }

  public void setScrollHorizontallySupported(boolean scrollHorizontallySupported) {
    mScrollHorizontallySupported = scrollHorizontallySupported;
  }

  public void setScrollVerticallySupported(boolean scrollVerticallySupported) {
    mScrollVerticallySupported = scrollVerticallySupported;
  }

  /**
   * Fires onDebug when a touch goes down in the top-right debug square and is held for
   * DEBUG_TIMEOUT. Moving out of the square, lifting or cancelling removes the pending message.
   * Pointer-down and pointer-up actions match none of these cases.
   */
  public void testDebug(View container, MotionEvent event) {
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        if (checkTestingDebug(container, event)) {
          mTestingDebug = true;
          mHandler.removeMessages(MSG_DEBUG);
          mHandler.sendEmptyMessageDelayed(MSG_DEBUG, DEBUG_TIMEOUT);
        }
        break;
      case MotionEvent.ACTION_MOVE:
        if (mTestingDebug && !checkTestingDebug(container, event)) {
          mHandler.removeMessages(MSG_DEBUG);
        }
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        if (mTestingDebug) {
          mHandler.removeMessages(MSG_DEBUG);
        }
        break;
    }
  }

  /**
   * Always returns true so the view keeps receiving the whole gesture; the event reaches the
   * platform detector only when handleTouchEvent did not consume it as a pinch step.
   */
  public boolean onTouchEvent(View view, MotionEvent event) {
    updateSize(view);
    if (!handleTouchEvent(event)) {
      mGestureDetector.onTouchEvent(event);
    }
    return true;
  }

  /**
   * Same path as onTouchEvent, but sized from the container instead of the touched view.
   */
  public boolean onContainerTouchEvent(View container, MotionEvent event) {
    updateSize(container);
    if (!handleTouchEvent(event)) {
      mGestureDetector.onTouchEvent(event);
    }
    return true;
  }

  /**
   * A null view gives zero size, which with a non-negative border leaves no area where a scroll
   * can start.
   */
  private void updateSize(View container) {
    if (container == null) {
      mWidth = 0;
      mHeight = 0;
    } else {
      mWidth = container.getWidth();
      mHeight = container.getHeight();
    }
  }

  private boolean handleTouchEvent(MotionEvent event) {
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        // Finish callbacks fire only if a scroll axis was locked, and they carry the last offset
        // from onScroll.
        mScrollDown = false;

        if (mListener != null) {
          switch (mState) {
            case STATE_SCROLLING_HORIZONTALLY:
              mListener.onFinishScrollHorizontally(mScrollOffset);
              break;
            case STATE_SCROLLING_VERTICALLY:
              mListener.onFinishScrollVertically(mScrollOffset);
              break;
          }
        }

        mState = STATE_IDEL;

        break;
      case MotionEvent.ACTION_MOVE:
        // Every move past the threshold calls onPinch again, because the start distance is not
        // reset; a negative offset means the fingers moved nearer.
        if (mState == STATE_PINCHING) {
          float pinch = computePinchDistance(event);
          if (pinch >= 0.0F) {
            float offset = pinch - mStartPinchDistance;
            if (Math.abs(offset) > mMinPinchDistance
                && mListener != null
                && mListener.onPinch(offset < 0.0F)) {
              return true;
            }
          } else {
            // Fewer than two pointers means the pinch is over.
            mState = STATE_IDEL;
          }
        }
        break;
      case MotionEvent.ACTION_POINTER_DOWN:
        // A second finger starts a pinch only from idle, so an active scroll never turns into a
        // pinch.
        if (mState == STATE_IDEL && mPinchSupported) {
          mStartPinchDistance = computePinchDistance(event);
          mState = STATE_PINCHING;
        }
        break;
      case MotionEvent.ACTION_POINTER_UP:
        // getPointerCount still includes the pointer being lifted, so two or fewer means at most
        // one finger remains.
        if (mState == STATE_PINCHING && event.getPointerCount() <= 2) {
          mState = STATE_IDEL;
        }
        break;
    }
    return false;
  }

  private boolean checkTestingDebug(View container, MotionEvent event) {
    float distance = mMinDebugDistance;
    // Shifts x so that the square [width - d, width) maps to [0, d); with width 1080 and d 240, a
    // touch at x 900, y 100 gives 60 and matches.
    float x = event.getX() - container.getWidth() + distance;
    float y = event.getY();
    return x >= 0.0F && x < distance && y >= 0.0F && y < distance;
  }

  /**
   * The boolean callbacks report whether the listener consumed the gesture; a consumed pinch step
   * is kept from the platform detector.
   */
  public interface OnMediaGestureListener {
    void onScrollHorizontally(int delta, int totalOffset);

    void onScrollVertically(int delta, int totalOffset);

    void onFinishScrollHorizontally(int totalOffset);

    void onFinishScrollVertically(int totalOffset);

    boolean onPinch(boolean nearer);

    boolean onClick();

    boolean onDoubleClick();

    void onDebug();
  }

  /**
   * Turns scroll offsets into a value clamped to [0, 1], anchored at the value that was current
   * when scrolling began.
   */
  public static final class ScrollHelper {
    private float mStartValue;
    private boolean mStarted;
    private float mStartTotalOffset;
    private float mCurrentTotalOffset;

    public ScrollHelper() {
    }

    /**
     * Re-anchors on the first call, and also whenever the value already sits at a bound and the
     * delta pushes further past it. Reversing direction therefore responds at once instead of
     * first undoing the overshoot.
     */
    public void scroll(int delta, float current, float totalOffset) {
      mCurrentTotalOffset = totalOffset;

      boolean begin = !mStarted;
      if (!begin && delta < 0) {
        begin = current <= .0F;
      }
      if (!begin && delta > 0) {
        begin = current >= 1.0F;
      }

      if (begin) {
        mStarted = true;
        mStartValue = current;
        mStartTotalOffset = totalOffset;
      }
    }

    /**
     * Start value plus the offset travelled since the anchor: a start of 0.5 at offset 0.1 with a
     * current offset of 0.3 gives 0.7.
     */
    public float getScrollPercent() {
      return fix(mStartValue + mCurrentTotalOffset - mStartTotalOffset);
    }

    public boolean isStarted() {
      return mStarted;
    }

    /**
     * Only clears the started flag; the next scroll call sets a new anchor.
     */
    public void reset() {
      mStarted = false;
    }

    /**
     * Snaps values below 0.001 to 0 and above 0.999 to 1, which also clamps anything outside [0,
     * 1].
     */
    private static final float fix(float value) {
      if (value < 0.001F) {
        value = 0.0F;
      } else if (value > 0.999F) {
        value = 1.0F;
      }
      return value;
    }
  }
}
