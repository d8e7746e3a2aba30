package com.garlavo.media.control.impl;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.garlavo.media.control.assist.StyleableManager;

import java.lang.ref.WeakReference;

/**
 * <p>A common layout for popup window.</p>
 *
 * <p>This class allow the popup window to adapt to the target view's position and size.</p>
 *
 * <p>Typically, when shows the popup doesn't overlaps the target partly or wholly by default.</p>
 *
 * <p>You can perform advanced configuration to get the popup customized.</p>
 */
public class CommonPopupLayout extends FrameLayout {

    /**
     * Same values as ViewGroup.LayoutParams MATCH_PARENT and WRAP_CONTENT, so sizes pass straight
     * to PopupWindow.
     */
    public static final int MATCH_PARENT = -1;

    public static final int WRAP_CONTENT = -2;

    public static final int RES_NONE = -1;

    public static final int DIRECTION_START = 0x000001;

    public static final int DIRECTION_END = 0x000002;

    public static final int DIRECTION_AUTO = 0x000000;

    public static final int ALIGN_AUTO = 0x000000;

    public static final int ALIGN_POPUP_START = 0x000001;

    public static final int ALIGN_POPUP_END = 0x000002;

    public static final int ALIGN_POPUP_MIDDLE = 0x000003;

    public static final int ALIGN_TARGET_START = 0x000010;

    public static final int ALIGN_TARGET_END = 0x000020;

    public static final int ALIGN_TARGET_MIDDLE = 0x000030;

    public static final int TARGET_MODE_PARENT = 0;

    public static final int TARGET_MODE_REGION = 1;

    public static final int TARGET_MODE_SCREEN = 2;

    /**
     * 0 disables the limit; the setters clamp negatives to it.
     */
    public static final int MAXIMAL_NO_LIMIT = 0;

    public static final int UPDATE_BG_LEVEL_NONE = 0x000000;

    public static final int UPDATE_BG_LEVEL_HORIZONTALLY = 0x000001;

    public static final int UPDATE_BG_LEVEL_VERTICALLY = 0x000002;

    public static final int UPDATE_BG_LEVEL_BOTH = UPDATE_BG_LEVEL_HORIZONTALLY | UPDATE_BG_LEVEL_VERTICALLY;

    public static final int ADJUST_CONFIG_CHANGES_NONE = 0;

    public static final int ADJUST_CONFIG_CHANGES_UPDATE = 1;

    public static final int ADJUST_CONFIG_CHANGES_DISMISS = 2;

    /**
     * Low two bits hold the popup alignment and bits 4 and 5 hold the target alignment, so the two
     * can be combined with OR.
     */
    public static final int MASK_ALIGN_POPUP = 0x0000003;

    public static final int MASK_ALIGN_TARGET = 0x0000030;

    public static final int MASK_ALIGN = MASK_ALIGN_POPUP | MASK_ALIGN_TARGET;

    private static final StyleableManager.StyleableCreator CREATOR =
            new StyleableManager.StyleableCreator() {
                @Override
                protected String styleable() {
                    return "M_CommonPopupLayout";
                }
            };

    /**
     * Creates CommonPopupLayout.
     *
     * @param context  Application context
     * @param resource The resource ID of the layout
     * @return The newly created instance
     */
    @SuppressWarnings("unchecked")
    public static <T extends CommonPopupLayout> T from(Context context, int resource) {
        // Inflated with a null root, so the XML layout params of the root are not applied; sizing
        // comes from setPopupWidth and setPopupHeight. Throws ClassCastException if the inflated
        // root is not of the requested type.
        return (T) LayoutInflater.from(context).inflate(resource, null);
    }

    private final int mDefaultAnimationStyle;
    private final Drawable mDefaultBackground;

    private final PopupWindow mPopup;

    /**
     * Popup is modal if true
     */
    private boolean mModal;

    /**
     * The region of the target be used to position the popup.
     *
     * @see #setTargetByScreen()
     * @see #setTargetByPoint(android.graphics.Point)
     * @see #setTargetByPoint(int, int)
     * @see #setTargetByRegion(Rect)
     * @see #setTargetByRegion(int, int, int, int)
     */
    private final Rect mTarget = new Rect();

    /**
     * The current mode which the location of the target refer to
     *
     * @see #TARGET_MODE_PARENT
     * @see #TARGET_MODE_REGION
     * @see #TARGET_MODE_SCREEN
     */
    private int mTargetMode = TARGET_MODE_PARENT;

    /**
     * The padding of the screen used to limit the clip region of the screen
     *
     * @see #setScreenPadding(int, int, int, int)
     * @see #setScreenPadding(Rect)
     * @see #setHorizontalScreenPadding(int)
     * @see #setVerticalScreenPadding(int)
     */
    private final Rect mScreenPadding = new Rect();

    /**
     * The popup's width which the current target's width be used if <code>mPopupWidth</code> is <code>MATCH_PARENT</code>
     * or the width of the popup it self if <code>mPopupWidth</code> is <code>WRAP_CONTENT</code>.
     *
     * @see #MATCH_PARENT
     * @see #WRAP_CONTENT
     * @see #setPopupWidth(int)
     * @see #setPopupWidthResource(int)
     */
    private int mPopupWidth = WRAP_CONTENT;

    /**
     * The popup's height which the current target's height be used if <code>mPopupHeight</code> is <code>MATCH_PARENT</code>
     * or the height of the popup it self if <code>mPopupHeight</code> is <code>WRAP_CONTENT</code>.
     *
     * @see #MATCH_PARENT
     * @see #WRAP_CONTENT
     * @see #setPopupHeight(int)
     * @see #setPopupHeightResource(int)
     */
    private int mPopupHeight = WRAP_CONTENT;

    /**
     * The offset of x which is subtracted from the target's x when positioning the popup.
     *
     * @see #setOffsetX(int)
     * @see #setOffsetResourceX(int)
     */
    private int mOffsetX;

    /**
     * The offset of y which is subtracted from the target's y when positioning the popup.
     *
     * @see #setOffsetY(int)
     * @see #setOffsetResourceY(int)
     */
    private int mOffsetY;

    private int mMaximalWidth = MAXIMAL_NO_LIMIT;

    private int mMaximalHeight = MAXIMAL_NO_LIMIT;

    /**
     * Align mode between horizontally. Whether or not reverse the optimized alignment is depend on the
     * horizontal preferred direction
     *
     * @see #DIRECTION_START
     * @see #DIRECTION_END
     * @see #DIRECTION_AUTO
     * @see #ALIGN_AUTO
     * @see #ALIGN_POPUP_START
     * @see #ALIGN_POPUP_END
     * @see #ALIGN_POPUP_MIDDLE
     * @see #ALIGN_TARGET_START
     * @see #ALIGN_TARGET_END
     * @see #ALIGN_TARGET_MIDDLE
     * @see #setHorizontalPreferredDirection(int)
     * @see #setVerticalPreferredDirection(int)
     * @see #setHorizontalAlign(int)
     * @see #setVerticalAlign(int)
     * @see #getPopupAlign(int)
     * @see #getTargetAlign(int)
     */
    private int mHorizontalAlign = ALIGN_AUTO;

    /**
     * Align mode between vertically. Whether or not reverse the optimized gravity is depend on the
     * vertical preferred direction
     *
     * @see #DIRECTION_START
     * @see #DIRECTION_END
     * @see #DIRECTION_AUTO
     * @see #ALIGN_AUTO
     * @see #ALIGN_POPUP_START
     * @see #ALIGN_POPUP_END
     * @see #ALIGN_POPUP_MIDDLE
     * @see #ALIGN_TARGET_START
     * @see #ALIGN_TARGET_END
     * @see #ALIGN_TARGET_MIDDLE
     * @see #setHorizontalPreferredDirection(int)
     * @see #setVerticalPreferredDirection(int)
     * @see #setHorizontalAlign(int)
     * @see #setVerticalAlign(int)
     * @see #getPopupAlign(int)
     * @see #getTargetAlign(int)
     */
    private int mVerticalAlign = ALIGN_AUTO;

    private int mHorizontalPreferredDirection = DIRECTION_END;

    private int mVerticalPreferredDirection = DIRECTION_END;

    /**
     * Working copies of the preferred directions, with DIRECTION_AUTO resolved during one
     * placement.
     */
    private int mComputedHorizontalPreferredDirection;

    private int mComputedVerticalPreferredDirection;

    /**
     * The maximum number of items displayed in the list view
     */
    private int mMaximalListItems = MAXIMAL_NO_LIMIT;

    /**
     * Used to decide the way which response to the configuration change
     */
    private int mAdjustConfigChanges = ADJUST_CONFIG_CHANGES_NONE;

    /**
     * The nullable weak reference of the parent view from which the
     * <code>showPopup...(...)</code> is performed.
     *
     * @see #showPopup(View)
     * @see #showPopup(View, boolean)
     * @see #isShowingPopup()
     */
    private WeakReference<View> mParentReference;

    /**
     * Care about the parameters has been modified or not between <code>PopupWindow#show(...)</code> and
     * <code>PopupWindow#update(...)</code>
     *
     * @see #showPopup(View, boolean)
     */
    private int mGravity;
    /**
     * Results of the last placement, read by the getCurrent methods. x and y are measured in the
     * frame implied by mGravity.
     */
    private int mPositionX;
    private int mPositionY;
    private int mWidth;
    private int mHeight;
    /**
     * The size placement works with: the requested size, or the measured one for a WRAP_CONTENT
     * axis when it was measured.
     */
    private int mComputedWidth;
    private int mComputedHeight;
    /**
     * True when the axis may move to the alternative side.
     */
    private boolean mOptimizedX;
    private boolean mOptimizedY;
    /**
     * True when the popup is centred on the target point along that axis.
     */
    private boolean mMiddleX;
    private boolean mMiddleY;

    /**
     * Internal cache of the parent's location on screen for measuring.
     */
    private final int[] mLocation = new int[2];

    /**
     * Cache of the visible display frame of the parent's window for measuring.
     */
    private final Rect mOriginalScreen = new Rect();

    /**
     * The visible display frame reduced by the screen padding.
     */
    private final Rect mClippedScreen = new Rect();

    /**
     * The nullable transparent background, if current background is null.
     *
     * @see #setPopupBackground(Drawable)
     * @see #getPopupBackground()
     */
    private Drawable mTransparentBackground;

    /**
     * Which directions update the background level when the popup is shown.
     *
     * @see #UPDATE_BG_LEVEL_NONE
     * @see #UPDATE_BG_LEVEL_HORIZONTALLY
     * @see #UPDATE_BG_LEVEL_VERTICALLY
     * @see #UPDATE_BG_LEVEL_BOTH
     */
    private int mUpdateBackgroundLevel;

    private OnDismissListener mOnDismissListener;

    private OnPositionChangeListener mOnPositionChangeListener;

    private OnConfigurationChangeListener mOnConfigurationChangeListener;

    /**
     * Last orientation seen; 0 until the first show or configuration change.
     */
    private int mOrientationConfiguration;

    /**
     * Set only around the internal dismiss in showPopup.
     */
    private boolean mBlockDismissing;

    // reused instances
    private final Position mPreferredPosition = new Position();
    /**
     * Reused for each placement to avoid allocation.
     */
    private final Position mAlternativePosition = new Position();

    public CommonPopupLayout(Context context) {
        this(context, null);
    }

    public CommonPopupLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        final PopupWindow popup = createPopup(context);
        // The defaults are read from a fresh PopupWindow before any styled attribute changes it.
        // That is why setDefaultPopupAnimationStyle and setDefaultPopupBackground restore the
        // platform values.
        mDefaultAnimationStyle = popup.getAnimationStyle();
        mDefaultBackground = popup.getBackground();
        // Assigned before initialize because the setters called for styled attributes act on
        // mPopup.
        mPopup = popup;
        initialize(context, attrs);
    }

    private static PopupWindow createPopup(Context context) {
        return new PopupWindow(context);
    }

    private void initialize(Context context, AttributeSet attrs) {
        final PopupWindow popup = mPopup;
        popup.setContentView(this);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Suppressed only for the internal dismiss performed by showPopup when it has to
                // re-show.
                if (!mBlockDismissing) {
                    CommonPopupLayout.this.onDismiss();
                }
            }
        });
        initStyleable(context, attrs);
    }

    private void initStyleable(Context context, AttributeSet attrs) {
        if (attrs != null) {
            final StyleableManager creator = CREATOR.create(context);
            if (creator != null) {
                final TypedArray a = context.obtainStyledAttributes(
                        attrs, creator.array, 0, 0);
                int index;
                index = creator.getAttributeIndex("m_modal");
                // INVALID_INDEX means the styleable does not define this attribute. The setter
                // is then skipped and the field keeps its default.
                if (index != StyleableManager.INVALID_INDEX) {
                    setModal(a.getBoolean(index, mModal));
                }

                index = creator.getAttributeIndex("m_horizontalScreenPadding");
                if (index != StyleableManager.INVALID_INDEX) {
                    // Screen padding falls back to 0 rather than to the current padding.
                    setHorizontalScreenPadding(a.getDimensionPixelSize(index, 0));
                }

                index = creator.getAttributeIndex("m_verticalScreenPadding");
                if (index != StyleableManager.INVALID_INDEX) {
                    setVerticalScreenPadding(a.getDimensionPixelSize(index, 0));
                }

                index = creator.getAttributeIndex("m_offsetX");
                if (index != StyleableManager.INVALID_INDEX) {
                    setOffsetX(a.getDimensionPixelSize(index, mOffsetX));
                }

                index = creator.getAttributeIndex("m_offsetY");
                if (index != StyleableManager.INVALID_INDEX) {
                    setOffsetY(a.getDimensionPixelSize(index, mOffsetY));
                }

                index = creator.getAttributeIndex("m_popupWidth");
                if (index != StyleableManager.INVALID_INDEX) {
                    // getLayoutDimension maps match_parent and wrap_content to -1 and -2, the same
                    // values as MATCH_PARENT and WRAP_CONTENT here.
                    setPopupWidth(a.getLayoutDimension(index, mPopupWidth));
                }

                index = creator.getAttributeIndex("m_popupHeight");
                if (index != StyleableManager.INVALID_INDEX) {
                    setPopupHeight(a.getLayoutDimension(index, mPopupHeight));
                }

                index = creator.getAttributeIndex("m_maxWidth");
                if (index != StyleableManager.INVALID_INDEX) {
                    setMaximalWidth(a.getDimensionPixelSize(index, mMaximalWidth));
                }

                index = creator.getAttributeIndex("m_maxHeight");
                if (index != StyleableManager.INVALID_INDEX) {
                    setMaximalHeight(a.getDimensionPixelSize(index, mMaximalHeight));
                }

                index = creator.getAttributeIndex("m_horizontalAlign");
                if (index != StyleableManager.INVALID_INDEX) {
                    setHorizontalAlign(a.getInt(index, mHorizontalAlign));
                }

                index = creator.getAttributeIndex("m_verticalAlign");
                if (index != StyleableManager.INVALID_INDEX) {
                    setVerticalAlign(a.getInt(index, mVerticalAlign));
                }

                index = creator.getAttributeIndex("m_horizontalPreferredDirection");
                if (index != StyleableManager.INVALID_INDEX) {
                    setHorizontalPreferredDirection(a.getInt(index, mHorizontalPreferredDirection));
                }

                index = creator.getAttributeIndex("m_verticalPreferredDirection");
                if (index != StyleableManager.INVALID_INDEX) {
                    setVerticalPreferredDirection(a.getInt(index, mVerticalPreferredDirection));
                }

                index = creator.getAttributeIndex("m_maxListItems");
                if (index != StyleableManager.INVALID_INDEX) {
                    setMaximalListItems(a.getInt(index, mMaximalListItems));
                }

                index = creator.getAttributeIndex("m_popupBackground");
                if (index != StyleableManager.INVALID_INDEX) {
                    final Drawable background = a.getDrawable(index);
                    // Only a non-null drawable replaces the background.
                    if (background != null) {
                        setPopupBackground(background);
                    }
                }

                index = creator.getAttributeIndex("m_popupAnimationStyle");
                if (index != StyleableManager.INVALID_INDEX) {
                    // RES_NONE marks "not set", so the animation style stays at the popup's default.
                    final int style = a.getResourceId(index, RES_NONE);
                    if (style != RES_NONE) {
                        setPopupAnimationStyle(style);
                    }
                }

                index = creator.getAttributeIndex("m_updateBackgroundLevel");
                if (index != StyleableManager.INVALID_INDEX) {
                    setUpdateBackgroundLevel(a.getInt(index, mUpdateBackgroundLevel));
                }

                index = creator.getAttributeIndex("m_adjustConfigChanges");
                if (index != StyleableManager.INVALID_INDEX) {
                    setAdjustConfigChanges(a.getInt(index, mAdjustConfigChanges));
                }

                // The TypedArray must not be used after recycle.
                a.recycle();
            }
        }
    }

    protected void onDismiss() {
        mParentReference = null;
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(this);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only an orientation change counts, and the popup is adjusted only while showing. With
        // ADJUST_CONFIG_CHANGES_NONE nothing happens beyond the listener call.
        if (setConfiguration(newConfig, true) && isShowingPopup()) {
            switch (mAdjustConfigChanges) {
                case ADJUST_CONFIG_CHANGES_UPDATE:
                    updatePopup();
                    break;
                case ADJUST_CONFIG_CHANGES_DISMISS:
                    dismissPopup();
                    break;
            }
        }
    }

    /**
     * Tracks the orientation only. The field starts at 0, so the first check usually reports the
     * current orientation to the listener.
     */
    private boolean setConfiguration(Configuration newConfig, boolean changed) {
        boolean updated = false;
        if (mOrientationConfiguration != newConfig.orientation) {
            mOrientationConfiguration = newConfig.orientation;
            updated = true;
        }

        if (updated && mOnConfigurationChangeListener != null) {
            mOnConfigurationChangeListener.onConfigurationChanged(newConfig, changed);
        }
        return updated;
    }

    public void showPopup(View parent) {
        showPopup(parent, false);
    }

    public void showPopup(View parent, boolean force) {
        // Records the current orientation before placing. A rotation that happened while hidden is
        // thus reported here with changed false, and not later as a fresh change.
        setConfiguration(getResources().getConfiguration(), false);

        // Captured before prepare because prepare overwrites mGravity. The comparison below needs
        // the gravity the window is currently shown with.
        final int oldGravity = mGravity;
        prepare(parent);

        final int x = mPositionX;
        final int y = mPositionY;
        final int width = mWidth;
        final int height = mHeight;
        final int gravity = mGravity;

        // Called on every show or update, even when the position has not changed.
        if (mOnPositionChangeListener != null) {
            mOnPositionChangeListener.onPositionChanged(x, y, gravity);
        }

        final PopupWindow popup = mPopup;

        // The level is set before showing or updating, so the background already matches the
        // chosen gravity.
        final Drawable background = popup.getBackground();
        if (background != null) {
            background.setLevel(getBackgroundLevel(gravity));
        }

        if (popup.isShowing()) {
            WeakReference<View> lastRef = mParentReference;
            // Gravity cannot be changed through PopupWindow.update, and the window stays tied to
            // the parent it was shown from. A changed gravity or a different or collected parent
            // therefore forces a dismiss followed by a fresh showAtLocation. Only the same gravity
            // and the same live parent take the cheaper update path.
            if (gravity != oldGravity || lastRef == null || lastRef.get() != parent) {
                // While this flag is set, the internal dismiss listener skips onDismiss. That
                // keeps mParentReference intact and hides this dismiss from the client
                // OnDismissListener, since the popup reappears at once. The finally block clears
                // the flag even if dismiss throws; otherwise every later real dismiss would be
                // silently swallowed.
                mBlockDismissing = true;
                try {
                    popup.dismiss();
                } finally {
                    mBlockDismissing = false;
                }
            } else {
                // The window keeps the gravity it was shown with; force is passed through
                // unchanged.
                popup.update(x, y, width, height, force);
                return;
            }
        }
        // Held weakly so a shown popup does not keep the parent alive. If the parent is collected,
        // getCurrentParent returns null and updatePopup fails.
        mParentReference = new WeakReference<>(parent);

        // A WRAP_CONTENT (-2) size reaches PopupWindow unchanged and is treated there as wrap
        // content.
        popup.setWidth(width);
        popup.setHeight(height);
        popup.showAtLocation(parent, gravity, x, y);
    }

    /**
     * Used to update the popup window
     *
     * @see #updatePopup(boolean)
     * @see PopupWindow#update(int, int, int, int)
     */
    public boolean updatePopup() {
        return updatePopup(false);
    }

    /**
     * Used to update the popup window
     *
     * @param force if update whatever
     * @see #updatePopup()
     * @see PopupWindow#update(int, int, int, int, boolean)
     */
    public boolean updatePopup(boolean force) {
        // Re-runs the whole placement against the stored parent. Returns false when nothing is
        // showing or the parent has been collected.
        if (isShowingPopup()) {
            final View parent = getCurrentParent();
            if (parent != null) {
                showPopup(parent, force);
                return true;
            }
        }
        return false;
    }

    public void dismissPopup() {
        mPopup.dismiss();
    }

    /**
     * @return If currently displays the popup
     */
    public boolean isShowingPopup() {
        return mPopup.isShowing();
    }

    /**
     * @return The current parent view, may be null
     */
    public View getCurrentParent() {
        WeakReference<View> reference = mParentReference;
        return reference != null ? reference.get() : null;
    }

    /**
     * @return The current window width, {@link #showPopup(View, boolean)} should be performed once at least
     */
    public int getCurrentWidth() {
        return mWidth;
    }

    /**
     * @return The current window height, {@link #showPopup(View, boolean)} should be performed once at least
     */
    public int getCurrentHeight() {
        return mHeight;
    }

    /**
     * @return The current gravity of the popup window, {@link #showPopup(View, boolean)} should be performed once at least
     */
    public int getCurrentGravity() {
        return mGravity;
    }

    /**
     * @return The x coordinate of the popup window, {@link #showPopup(View, boolean)} should be performed once at least
     */
    public int getCurrentX() {
        return mPositionX;
    }

    /**
     * @return The y coordinate of the popup window, {@link #showPopup(View, boolean)} should be performed once at least
     */
    public int getCurrentY() {
        return mPositionY;
    }

    /**
     * @return The popup window created during the instance creating
     */
    public final PopupWindow getPopup() {
        return mPopup;
    }

    /**
     * Return a list view which could be performed the user's operations. Returns null if not found
     */
    public ListView getList() {
        // Only direct children are searched, and the first ListView wins.
        for (int i = 0, c = getChildCount(); i < c; i++) {
            final View child = getChildAt(i);
            if (child instanceof ListView) {
                return (ListView) child;
            }
        }
        return null;
    }

    /**
     * Set the adapter of the list view returned by {@link #getList()}.
     *
     * @param adapter Nullable adapter to be set
     */
    public void setListAdapter(ListAdapter adapter) {
        final ListView list = getList();
        if (list != null) {
            list.setAdapter(adapter);
        }
    }

    /**
     * Return a adapter of the list view returned by {@link #getList()} or null if list not found or the list's adapter not set
     *
     * @return Nullable adapter of the list
     * @see #getList()
     */
    public ListAdapter getListAdapter() {
        final ListView list = getList();
        return list != null ? list.getAdapter() : null;
    }

    /**
     * Whether or not the popup is focusable. A modal popup without a background gets a transparent one.
     *
     * @param modal True makes the popup focusable
     * @see #isModal()
     * @see PopupWindow#setFocusable(boolean)
     */
    public CommonPopupLayout setModal(boolean modal) {
        if (mModal != modal) {
            mModal = modal;

            final PopupWindow popup = mPopup;
            popup.setFocusable(modal);

            final Drawable last = popup.getBackground();
            // Re-evaluates the background for the new mode: turning modal on adds the transparent
            // placeholder, and turning it off removes it.
            final Drawable curr = getPopupBackground(modal, last);
            if (curr != last) {
                popup.setBackgroundDrawable(curr);
            }
        }
        return this;
    }

    /**
     * @return True indicates the popup is focusable, otherwise false.
     * @see #setModal(boolean)
     */
    public boolean isModal() {
        return mModal;
    }

    /**
     * Set the current target to the parent view.
     *
     * @return this widget
     * @see #getTarget()
     * @see #getTargetMode()
     * @see #setTargetByScreen()
     * @see #setTargetByPoint(Point)
     * @see #setTargetByPoint(int, int)
     * @see #setTargetByRegion(Rect)
     * @see #setTargetByRegion(int, int, int, int)
     */
    public CommonPopupLayout setTargetByParent() {
        mTargetMode = TARGET_MODE_PARENT;
        return this;
    }

    /**
     * Set the current target to the visible window frame reduced by the screen padding.
     *
     * @return this widget
     * @see #getTarget()
     * @see #getTargetMode()
     * @see #setTargetByParent()
     * @see #setTargetByPoint(Point)
     * @see #setTargetByPoint(int, int)
     * @see #setTargetByRegion(Rect)
     * @see #setTargetByRegion(int, int, int, int)
     */
    public CommonPopupLayout setTargetByScreen() {
        mTargetMode = TARGET_MODE_SCREEN;
        return this;
    }

    /**
     * Set the current target as a point specified by <code>point</code>.
     *
     * @param point Point used to describe the current target
     * @return This widget
     * @see #getTarget()
     * @see #getTargetMode()
     * @see #setTargetByParent()
     * @see #setTargetByScreen()
     * @see #setTargetByPoint(int, int)
     * @see #setTargetByRegion(Rect)
     * @see #setTargetByRegion(int, int, int, int)
     */
    public CommonPopupLayout setTargetByPoint(Point point) {
        return setTargetByPoint(point.x, point.y);
    }

    /**
     * Set the current target as a point specified by {@code x} and {@code y}.
     *
     * @param x The x coordinate of the point on screen
     * @param y The y coordinate of the point on screen
     * @return This widget
     * @see #getTarget()
     * @see #getTargetMode()
     * @see #setTargetByParent()
     * @see #setTargetByScreen()
     * @see #setTargetByPoint(Point)
     * @see #setTargetByRegion(Rect)
     * @see #setTargetByRegion(int, int, int, int)
     */
    public CommonPopupLayout setTargetByPoint(int x, int y) {
        // A point is a zero-size region. MATCH_PARENT sizes resolve to 0 for it, and the target
        // step yields the same coordinate for both candidates.
        return setTargetByRegion(x, y, x, y);
    }

    /**
     * Set the current target as a region specified by {@code left}, {@code top}, {@code right} and {@code bottom} in screen's coordinate system.
     *
     * @see #getTarget()
     * @see #getTargetMode()
     * @see #setTargetByParent()
     * @see #setTargetByScreen()
     * @see #setTargetByPoint(Point)
     * @see #setTargetByPoint(int, int)
     * @see #setTargetByRegion(Rect)
     */
    public CommonPopupLayout setTargetByRegion(int left, int top, int right, int bottom) {
        mTargetMode = TARGET_MODE_REGION;
        // Screen coordinates. Region mode uses this rectangle untouched at every placement.
        mTarget.set(left, top, right, bottom);
        return this;
    }

    /**
     * Set the current target as a region specified by <code>region</code> in screen's coordinate system.
     *
     * @see #getTarget()
     * @see #getTargetMode()
     * @see #setTargetByParent()
     * @see #setTargetByScreen()
     * @see #setTargetByPoint(Point)
     * @see #setTargetByPoint(int, int)
     * @see #setTargetByRegion(Rect)
     * @see #setTargetByRegion(int, int, int, int)
     */
    public CommonPopupLayout setTargetByRegion(Rect region) {
        mTargetMode = TARGET_MODE_REGION;
        mTarget.set(region);
        return this;
    }

    /**
     * @return the current target mode
     * @see #TARGET_MODE_PARENT
     * @see #TARGET_MODE_REGION
     * @see #TARGET_MODE_SCREEN
     */
    public int getTargetMode() {
        return mTargetMode;
    }

    /**
     * Get the target from source set by {@link #TARGET_MODE_PARENT}, {@link #TARGET_MODE_REGION} or
     * {@link #TARGET_MODE_SCREEN}
     *
     * @return the current target, never null
     */
    public Rect getTarget() {
        // Returns the live rectangle, so changing it changes the region-mode target. In PARENT or
        // SCREEN mode it holds the last computed target and is overwritten on the next show.
        return mTarget;
    }

    /**
     * The padding reduces the screen region available to place the popup.
     *
     * @param l Left padding
     * @param t Top padding
     * @param r Right padding
     * @param b Bottom padding
     * @return This widget
     * @see #getScreenPadding()
     */
    public CommonPopupLayout setScreenPadding(int l, int t, int r, int b) {
        mScreenPadding.set(l, t, r, b);
        return this;
    }

    /**
     * The padding reduces the screen region available to place the popup. This method will
     * set the left, top, right and bottom from the <code>padding</code>
     *
     * @param padding The padding distances
     * @return This widget
     * @see #getScreenPadding()
     */
    public CommonPopupLayout setScreenPadding(Rect padding) {
        mScreenPadding.set(padding);
        return this;
    }

    /**
     * The padding reduces the screen region available to place the popup.
     * Accept left and right padding.
     *
     * @param horizontal The horizontal padding distance
     * @return This widget
     * @see #getScreenPadding()
     * @see #setVerticalScreenPadding(int)
     */
    public CommonPopupLayout setHorizontalScreenPadding(int horizontal) {
        mScreenPadding.left = horizontal;
        mScreenPadding.right = horizontal;
        return this;
    }

    /**
     * @see #setHorizontalScreenPadding(int)
     */
    public CommonPopupLayout setHorizontalScreenPaddingResource(int resource) {
        setHorizontalScreenPadding(getResources().getDimensionPixelSize(resource));
        return this;
    }

    /**
     * The padding reduces the screen region available to place the popup.
     * Accept top and bottom padding.
     *
     * @param vertical The vertical padding distance
     * @return This widget
     * @see #getScreenPadding()
     * @see #setHorizontalScreenPadding(int)
     */
    public CommonPopupLayout setVerticalScreenPadding(int vertical) {
        mScreenPadding.top = vertical;
        mScreenPadding.bottom = vertical;
        return this;
    }

    /**
     * @see #setVerticalScreenPadding(int)
     */
    public CommonPopupLayout setVerticalScreenPaddingResource(int resource) {
        setVerticalScreenPadding(getResources().getDimensionPixelSize(resource));
        return this;
    }

    /**
     * @return The padding
     * @see #setScreenPadding(int, int, int, int)
     * @see #setScreenPadding(Rect)
     * @see #setHorizontalScreenPadding(int)
     * @see #setVerticalScreenPadding(int)
     */
    public Rect getScreenPadding() {
        // Returns the live rectangle; changing it changes the padding used at the next placement.
        return mScreenPadding;
    }

    /**
     * The offset is used to adjust the popup window's position along the x axis.
     *
     * @param x The offset relative to the current target x position.
     * @return This widget
     * @see #getOffsetX()
     * @see #setOffsetResourceX(int)
     * @see #setOffsetY(int)
     */
    public CommonPopupLayout setOffsetX(int x) {
        mOffsetX = x;
        return this;
    }

    /**
     * @see #setOffsetX(int)
     */
    public CommonPopupLayout setOffsetResourceX(int resource) {
        setOffsetX(getResources().getDimensionPixelSize(resource));
        return this;
    }

    /**
     * @return the offset along the x axis.
     * @see #setOffsetX(int)
     * @see #setOffsetResourceX(int)
     * @see #setOffsetY(int)
     */
    public int getOffsetX() {
        return mOffsetX;
    }

    /**
     * The offset is used to adjust the popup window's position along the y axis.
     *
     * @param y The offset relative to the current target's y position.
     * @return This widget
     * @see #getOffsetY()
     * @see #setOffsetResourceY(int)
     * @see #setOffsetX(int)
     */
    public CommonPopupLayout setOffsetY(int y) {
        mOffsetY = y;
        return this;
    }

    /**
     * @see #setOffsetY(int)
     */
    public CommonPopupLayout setOffsetResourceY(int resource) {
        setOffsetY(getResources().getDimensionPixelSize(resource));
        return this;
    }

    /**
     * @return The offset along the y axis.
     * @see #setOffsetY(int)
     * @see #setOffsetResourceY(int)
     * @see #setOffsetX(int)
     */
    public int getOffsetY() {
        return mOffsetY;
    }

    /**
     * The popup width, will be set to the real width of the popup to be displayed if <code>width</code> is MATCH_PARENT or
     * WRAP_CONTENT.
     *
     * @param width A size in pixels or <code>WRAP_CONTENT</code> or <code>MATCH_PARENT</code>
     * @return This widget
     * @see #getPopupWidth()
     * @see #setMaximalWidth(int)
     * @see #setPopupHeight(int)
     * @see #setPopupWidthResource(int)
     */
    public CommonPopupLayout setPopupWidth(int width) {
        mPopupWidth = width;
        return this;
    }

    /**
     * @see #setPopupWidth(int)
     */
    public CommonPopupLayout setPopupWidthResource(int resource) {
        setPopupWidth(getResources().getDimensionPixelSize(resource));
        return this;
    }

    /**
     * @return The width of the popup specified by client code
     * @see #setPopupWidth(int)
     * @see #getMaximalWidth()
     * @see #getPopupHeight()
     */
    public int getPopupWidth() {
        return mPopupWidth;
    }

    /**
     * The popup height, will be set to the real height of the popup to be displayed if <code>height</code> is MATCH_PARENT or
     * WRAP_CONTENT.
     *
     * @param height A size in pixels or <code>WRAP_CONTENT</code> or <code>MATCH_PARENT</code>
     * @return This widget
     * @see #getPopupHeight()
     * @see #setMaximalHeight(int)
     * @see #setPopupHeightResource(int)
     */
    public CommonPopupLayout setPopupHeight(int height) {
        mPopupHeight = height;
        return this;
    }

    /**
     * @see #setPopupHeight(int)
     */
    public CommonPopupLayout setPopupHeightResource(int resource) {
        setPopupHeight(getResources().getDimensionPixelSize(resource));
        return this;
    }

    /**
     * @return The height of the popup specified by client code
     * @see #setPopupHeight(int)
     * @see #getMaximalHeight()
     * @see #getPopupWidth()
     */
    public int getPopupHeight() {
        return mPopupHeight;
    }

    /**
     * <p>Set the maximum value of the popup's width. The maximum value will be used to place the popup's position
     * and measure the popup's real width when <code>width</code> is MATCH_PARENT or WRAP_CONTENT.</p>
     * <p>MATCH_PARENT means use the target's width and WRAP_CONTENT means layout the popup with proper width in order
     * to layout all content in the popup properly</p>
     *
     * @param width A size in pixels or {@link #MAXIMAL_NO_LIMIT}
     * @return This widget
     * @see #getMaximalWidth()
     * @see #setMaximalHeight(int)
     * @see #setPopupWidth(int)
     * @see #setMaximalWidthResource(int)
     */
    public CommonPopupLayout setMaximalWidth(int width) {
        // Negative values clamp to 0, which means no limit.
        mMaximalWidth = Math.max(width, MAXIMAL_NO_LIMIT);
        return this;
    }

    /**
     * @see #setMaximalWidth(int)
     */
    public CommonPopupLayout setMaximalWidthResource(int resource) {
        setMaximalWidth(getResources().getDimensionPixelSize(resource));
        return this;
    }

    /**
     * @return The maximum width of the popup
     * @see #setMaximalWidth(int)
     * @see #getPopupWidth()
     * @see #getMaximalHeight()
     */
    public int getMaximalWidth() {
        return mMaximalWidth;
    }

    /**
     * <p>Set the maximum value of the popup's height. The maximum value will be used to place the popup's position
     * and measure the popup's real height when <code>height</code> is MATCH_PARENT or WRAP_CONTENT.</p>
     * <p>MATCH_PARENT means use the target's height and WRAP_CONTENT means layout the popup with proper height in order
     * to layout all content in the popup properly</p>
     *
     * @param height A size in pixels or {@link #MAXIMAL_NO_LIMIT}
     * @return This widget
     * @see #getMaximalHeight()
     * @see #setMaximalWidth(int)
     * @see #setPopupHeight(int)
     * @see #setMaximalHeightResource(int)
     */
    public CommonPopupLayout setMaximalHeight(int height) {
        // Negative values clamp to 0, which means no limit.
        mMaximalHeight = Math.max(height, MAXIMAL_NO_LIMIT);
        return this;
    }

    /**
     * @see #setMaximalHeight(int)
     */
    public CommonPopupLayout setMaximalHeightResource(int resource) {
        setMaximalHeight(getResources().getDimensionPixelSize(resource));
        return this;
    }

    /**
     * @return The maximum height of the popup
     * @see #setMaximalHeight(int)
     * @see #getPopupHeight()
     * @see #getMaximalWidth()
     */
    public int getMaximalHeight() {
        return mMaximalHeight;
    }

    /**
     * Set the align between popup and the target along x direction
     *
     * @param align Must be one of {@link #ALIGN_AUTO},
     *              {@link #ALIGN_POPUP_START}, {@link #ALIGN_POPUP_END}, or
     *              {@link #ALIGN_POPUP_MIDDLE}, or {@link #ALIGN_TARGET_START},
     *              {@link #ALIGN_TARGET_END}, ot {@link #ALIGN_TARGET_MIDDLE}
     * @return This widget
     * @see #setVerticalAlign(int)
     * @see #getHorizontalAlign()
     */
    public CommonPopupLayout setHorizontalAlign(int align) {
        // Keeps only the popup bits (0x03) and the target bits (0x30). Example: ALIGN_POPUP_END |
        // ALIGN_TARGET_START = 0x12 places the popup's right edge at the target's left edge.
        mHorizontalAlign = align & MASK_ALIGN;
        return this;
    }

    /**
     * @return Align between popup and target along x axis
     * @see #setHorizontalAlign(int)
     * @see #getVerticalAlign()
     */
    public int getHorizontalAlign() {
        return mHorizontalAlign;
    }

    /**
     * Set the align between popup and the target along y direction
     *
     * @param align Must be one of {@link #ALIGN_AUTO},
     *              {@link #ALIGN_POPUP_START}, {@link #ALIGN_POPUP_END}, or
     *              {@link #ALIGN_POPUP_MIDDLE}, or {@link #ALIGN_TARGET_START},
     *              {@link #ALIGN_TARGET_END}, ot {@link #ALIGN_TARGET_MIDDLE}
     * @return This widget
     * @see #setHorizontalAlign(int)
     * @see #getVerticalAlign()
     */
    public CommonPopupLayout setVerticalAlign(int align) {
        // Same masking as the horizontal setter; with 0x12 the popup's bottom edge sits at the
        // target's top.
        mVerticalAlign = align & MASK_ALIGN;
        return this;
    }

    /**
     * @return Align between popup and target along y axis
     * @see #setVerticalAlign(int)
     * @see #getHorizontalAlign()
     */
    public int getVerticalAlign() {
        return mVerticalAlign;
    }

    /**
     * <p>Set the preferred direction to place the popup in horizontal when the align setting be {@link #ALIGN_AUTO}.</p>
     *
     * @param direction Must be one of {@link #DIRECTION_AUTO}, {@link #DIRECTION_START}, {@link #DIRECTION_END}
     * @see #getHorizontalPreferredDirection()
     * @see #setVerticalPreferredDirection(int)
     */
    public CommonPopupLayout setHorizontalPreferredDirection(int direction) {
        mHorizontalPreferredDirection = direction;
        return this;
    }

    /**
     * @return Preferred direction to place the popup in horizontal
     * @see #setHorizontalPreferredDirection(int)
     * @see #getVerticalPreferredDirection()
     */
    public int getHorizontalPreferredDirection() {
        return mHorizontalPreferredDirection;
    }

    /**
     * <p>Set the preferred direction to place the popup in vertical when the align setting be {@link #ALIGN_AUTO}.</p>
     *
     * @param direction Must be one of {@link #DIRECTION_AUTO}, {@link #DIRECTION_START}, {@link #DIRECTION_END}
     * @see #getVerticalPreferredDirection()
     * @see #setHorizontalPreferredDirection(int)
     */
    public CommonPopupLayout setVerticalPreferredDirection(int direction) {
        mVerticalPreferredDirection = direction;
        return this;
    }

    /**
     * @return Preferred direction to place the popup in vertical
     * @see #getVerticalPreferredDirection()
     * @see #getHorizontalPreferredDirection()
     */
    public int getVerticalPreferredDirection() {
        return mVerticalPreferredDirection;
    }

    /**
     * The maximal items used to limit the count of the items will display in the list.
     *
     * @param count The maximal count of items or {@link #MAXIMAL_NO_LIMIT}
     * @return This widget
     * @see #getMaximalListItems()
     * @see #setMaximalListItemsResource(int)
     */
    public CommonPopupLayout setMaximalListItems(int count) {
        // Negative counts clamp to 0, which means no limit.
        mMaximalListItems = Math.max(count, MAXIMAL_NO_LIMIT);
        return this;
    }

    /**
     * @see #getMaximalListItems()
     */
    public CommonPopupLayout setMaximalListItemsResource(int resource) {
        setMaximalListItems(getResources().getInteger(resource));
        return this;
    }

    /**
     * @return The items count of the list to be displayed
     * @see #setMaximalListItems(int)
     * @see #getMaximalWidth()
     * @see #getMaximalHeight()
     */
    public int getMaximalListItems() {
        return mMaximalListItems;
    }

    /**
     * Set the background drawable
     *
     * @param background The nullable background drawable
     * @return This widget
     * @see #getPopupBackground()
     * @see #getDefaultPopupBackground()
     * @see #setDefaultPopupBackground()
     * @see #setPopupBackgroundResource(int)
     */
    public CommonPopupLayout setPopupBackground(Drawable background) {
        // Routed through the helper, so null on a modal popup becomes the transparent placeholder.
        mPopup.setBackgroundDrawable(getPopupBackground(mModal, background));
        return this;
    }

    /**
     * Restore the default popup background
     *
     * @see #getDefaultPopupBackground()
     * @see #setPopupBackground(Drawable)
     * @see #getPopupBackground()
     */
    public CommonPopupLayout setDefaultPopupBackground() {
        setPopupBackground(mDefaultBackground);
        return this;
    }

    /**
     * Set the background of popup window specified by resource id
     *
     * @param resid A resource identifier of a drawable or 0 to clear the background
     * @see #setDefaultPopupBackground()
     * @see #setPopupBackground(Drawable)
     * @see #getPopupBackground()
     */
    @SuppressWarnings("deprecation")
    public CommonPopupLayout setPopupBackgroundResource(int resid) {
        // 0 clears the background; a modal popup still ends up with the transparent placeholder.
        final Drawable d = resid == 0 ? null : getResources().getDrawable(resid);
        setPopupBackground(d);
        return this;
    }

    /**
     * @return The nullable background drawable. Returns null when the popup only has the
     * transparent background added for a modal popup
     * @see #getDefaultPopupBackground()
     * @see #setPopupBackground(Drawable)
     * @see #setDefaultPopupBackground()
     * @see #setPopupBackgroundResource(int)
     */
    public Drawable getPopupBackground() {
        final Drawable background = mPopup.getBackground();
        // The transparent placeholder is hidden by identity, so a modal popup without a client
        // background reports null.
        return background == mTransparentBackground ? null : background;
    }

    /**
     * @return The default background of the popup window
     * @see #getPopupBackground()
     * @see #setPopupBackground(Drawable)
     * @see #setDefaultPopupBackground()
     */
    public Drawable getDefaultPopupBackground() {
        return mDefaultBackground;
    }

    /**
     * A modal popup never gets a null background: null is replaced by one transparent drawable.
     * That drawable is created once and reused, so the identity checks here and in
     * getPopupBackground() can recognise it. Leaving modal mode strips the placeholder back to
     * null. A client drawable is kept in either mode.
     */
    private Drawable getPopupBackground(boolean modal, Drawable background) {
        if (modal) {
            if (background == null) {
                background = mTransparentBackground;
                if (background == null) {
                    mTransparentBackground = background = new ColorDrawable(Color.TRANSPARENT);
                }
            }
        } else {
            if (background == mTransparentBackground) {
                background = null;
            }
        }
        return background;
    }

    /**
     * Set the popup's animation style
     *
     * @param animationStyle Defines the animation style to run when the pop-up appears or disappears.
     * @see #setDefaultPopupAnimationStyle()
     * @see #getPopupAnimationStyle()
     * @see #getDefaultPopupAnimationStyle()
     */
    public CommonPopupLayout setPopupAnimationStyle(int animationStyle) {
        mPopup.setAnimationStyle(animationStyle);
        return this;
    }

    /**
     * Restore the default popup animation style
     *
     * @see #getDefaultPopupAnimationStyle()
     * @see #setPopupAnimationStyle(int)
     * @see #getPopupAnimationStyle()
     */
    public CommonPopupLayout setDefaultPopupAnimationStyle() {
        setPopupAnimationStyle(mDefaultAnimationStyle);
        return this;
    }

    /**
     * @return The popup's animation style
     * @see #getDefaultPopupAnimationStyle()
     * @see #setPopupAnimationStyle(int)
     * @see #setDefaultPopupAnimationStyle()
     */
    public int getPopupAnimationStyle() {
        return mPopup.getAnimationStyle();
    }

    /**
     * @return The default animation style of the popup
     * @see #getPopupAnimationStyle()
     * @see #setPopupAnimationStyle(int)
     * @see #setDefaultPopupAnimationStyle()
     */
    public int getDefaultPopupAnimationStyle() {
        return mDefaultAnimationStyle;
    }

    /**
     * Set which directions update the level of the popup background drawable when the popup is shown.
     *
     * @param update {@link #UPDATE_BG_LEVEL_NONE} or {@link #UPDATE_BG_LEVEL_HORIZONTALLY} or {@link #UPDATE_BG_LEVEL_VERTICALLY}
     *               or {@link #UPDATE_BG_LEVEL_BOTH}
     * @see #getUpdateBackgroundLevel()
     * @see #getBackgroundLevel(int)
     */
    public CommonPopupLayout setUpdateBackgroundLevel(int update) {
        // Masked to 0..3; all other bits are dropped.
        mUpdateBackgroundLevel = update & UPDATE_BG_LEVEL_BOTH;
        return this;
    }

    /**
     * @return {@link #UPDATE_BG_LEVEL_NONE} or {@link #UPDATE_BG_LEVEL_HORIZONTALLY} or {@link #UPDATE_BG_LEVEL_VERTICALLY}
     * or {@link #UPDATE_BG_LEVEL_BOTH}
     * @see #setUpdateBackgroundLevel(int)
     * @see #getBackgroundLevel(int)
     */
    public int getUpdateBackgroundLevel() {
        return mUpdateBackgroundLevel;
    }

    /**
     * @param gravity The gravity to compute the background level
     * @return The background's level by the gravity
     * @see #getUpdateBackgroundLevel()
     * @see #setUpdateBackgroundLevel(int)
     */
    public int getBackgroundLevel(int gravity) {
        int level = 0;
        final int update = mUpdateBackgroundLevel;
        // Packs the level bits. With both directions enabled, the horizontal result is shifted
        // into bit 1 and the vertical result fills bit 0, giving 0 to 3. With a single direction
        // the level is 0 or 1, and with none it is always 0.
        if ((update & UPDATE_BG_LEVEL_HORIZONTALLY) != 0) {
            if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT) {
                level |= 1;
            }
        }
        if ((update & UPDATE_BG_LEVEL_VERTICALLY) != 0) {
            level <<= 1;
            if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
                level |= 1;
            }
        }
        return level;
    }

    /**
     * Set the flag to handle the configuration change
     *
     * @param adjust One of {@link #ADJUST_CONFIG_CHANGES_NONE}, {@link #ADJUST_CONFIG_CHANGES_UPDATE},
     *               0r {@link #ADJUST_CONFIG_CHANGES_DISMISS}
     * @see #getAdjustConfigChanges()
     */
    public CommonPopupLayout setAdjustConfigChanges(int adjust) {
        mAdjustConfigChanges = adjust;
        return this;
    }

    /**
     * @return One of {@link #ADJUST_CONFIG_CHANGES_NONE}, {@link #ADJUST_CONFIG_CHANGES_UPDATE},
     * 0r {@link #ADJUST_CONFIG_CHANGES_DISMISS}
     * @see #setAdjustConfigChanges(int)
     */
    public int getAdjustConfigChanges() {
        return mAdjustConfigChanges;
    }

    /**
     * Set the listener to be invoked when the popup dismiss.
     *
     * @param listener The listener to be invoked when the popup dismiss.
     */
    public CommonPopupLayout setOnDismissListener(OnDismissListener listener) {
        mOnDismissListener = listener;
        return this;
    }

    /**
     * Set the listener to be invoked when the popup position changed;
     *
     * @param listener The listener to be invoked when the popup position changed;
     * @return This layout
     * @see OnPositionChangeListener
     */
    public CommonPopupLayout setOnPositionChangeListener(OnPositionChangeListener listener) {
        mOnPositionChangeListener = listener;
        return this;
    }

    /**
     * Set the listener to be invoked when the configuration changed.
     *
     * @param listener The listener to be invoked when the configuration changed.
     */
    public CommonPopupLayout setOnConfigurationChangeListener(OnConfigurationChangeListener listener) {
        mOnConfigurationChangeListener = listener;
        return this;
    }

    /**
     * The target must be resolved first because MATCH_PARENT sizes and all room checks read it.
     */
    private void prepare(View parent) {
        prepareTarget(parent);
        preparePopup();
    }

    private void prepareTarget(View parent) {
        final Rect os = mOriginalScreen;
        parent.getWindowVisibleDisplayFrame(os);

        final Rect cs = mClippedScreen;
        // The clipped screen is the visible frame minus the screen padding. All room and direction
        // checks use it, while the RIGHT/BOTTOM mirroring in preparePosition uses the unpadded
        // frame.
        cs.left = os.left + mScreenPadding.left;
        cs.top = os.top + mScreenPadding.top;
        cs.right = os.right - mScreenPadding.right;
        cs.bottom = os.bottom - mScreenPadding.bottom;

        // TARGET_MODE_REGION has no case, so the rectangle stored by setTargetByRegion is used as
        // is. PARENT and SCREEN modes overwrite mTarget on every placement.
        switch (mTargetMode) {
            case TARGET_MODE_PARENT: {
                final int[] location = mLocation;

                // Screen coordinates keep the parent's bounds in the same frame as the visible
                // display frame.
                parent.getLocationOnScreen(location);
                int x = location[0];
                int y = location[1];

                int w = parent.getWidth();
                int h = parent.getHeight();

                mTarget.set(x, y, x + w, y + h);
                break;
            }
            case TARGET_MODE_SCREEN: {
                mTarget.set(cs);
                break;
            }
        }
    }

    private void preparePopup() {
        // MATCH_PARENT resolves to the target's width, which is 0 for a point target.
        if ((mWidth = mPopupWidth) == MATCH_PARENT) {
            mWidth = mTarget.width();
        }
        // WRAP_CONTENT (-2) survives the min because it is negative, so the cap trims only
        // explicit or target-derived widths.
        if (mMaximalWidth > 0) {
            mWidth = Math.min(mWidth, mMaximalWidth);
        }
        if ((mHeight = mPopupHeight) == MATCH_PARENT) {
            mHeight = mTarget.height();
        }
        // Same as the width: a WRAP_CONTENT height is left untouched by the cap.
        if (mMaximalHeight > 0) {
            mHeight = Math.min(mHeight, mMaximalHeight);
        }
        preparePosition();
    }

    /**
     * <b>
     * Note : Assume the preferred position is the first, and when it's
     * not large enough, swap the two position when allowed. And measure
     * the popup's size in this time for measuring the size must be able to
     * put all content in the large position.
     * </b>
     */
    private void preparePosition() {
        // The popup steps set the middle flags and the target and popup steps set the optimized
        // flags, so both must start cleared.
        mMiddleX = false;
        mMiddleY = false;
        mOptimizedX = false;
        mOptimizedY = false;

        // Reset on every placement, so DIRECTION_AUTO is re-evaluated against the current target
        // and screen rather than reusing an earlier show's choice.
        mComputedHorizontalPreferredDirection = mHorizontalPreferredDirection;
        mComputedVerticalPreferredDirection = mVerticalPreferredDirection;

        // The target steps must run before the popup steps. With AUTO popup alignment, the gravity
        // is chosen from the direction the target step stored in mPreferredPosition.
        prepareHorizontalTargetPosition();
        prepareVerticalTargetPosition();
        prepareHorizontalPopupPosition();
        prepareVerticalPopupPosition();

        // Sizes are measured before preparePreferred because the swap decision compares the
        // available room with the computed size.
        prepareMeasureSize();
        preparePreferred();

        // One horizontal and one vertical flag, e.g. Gravity.LEFT | Gravity.TOP.
        mGravity = mPreferredPosition.mGravityX | mPreferredPosition.mGravityY;

        // The offset is subtracted before any mirroring, so a positive offset moves the popup
        // toward the left or top with either gravity. Example: target x 300, offset 20, gravity
        // LEFT gives x = 280.
        mPositionX = mPreferredPosition.mTargetX - mOffsetX;
        mPositionY = mPreferredPosition.mTargetY - mOffsetY;

        // With RIGHT gravity the window x counts from the right edge of the unpadded visible
        // frame, not the clipped one. Example: frame right 1080, target x 300, offset 0 gives x =
        // 780, which puts the popup's right edge at 300.
        if (mPreferredPosition.mGravityX == Gravity.RIGHT) {
            mPositionX = mOriginalScreen.right - mPositionX;
        }
        if (mPreferredPosition.mGravityY == Gravity.BOTTOM) {
            mPositionY = mOriginalScreen.bottom - mPositionY;
        }

        // Middle alignment always runs with LEFT/TOP gravity, so shifting by half the computed
        // size turns the target point into the popup's centre. Example: target x 500, computed
        // width 200 gives x = 400.
        if (mMiddleX) {
            mPositionX -= mComputedWidth / 2;
        }
        if (mMiddleY) {
            mPositionY -= mComputedHeight / 2;
        }
    }

    /**
     * Sets each candidate's x and growth direction from the target part of the horizontal
     * alignment.
     */
    private void prepareHorizontalTargetPosition() {
        switch (getTargetAlign(mHorizontalAlign)) {
            case ALIGN_AUTO: {
                // With a zero-width target both candidate x values are equal. The popup step may
                // still enable flipping, which then changes only the gravity.
                mOptimizedX = mTarget.width() != 0;
                if (computeHorizontalPreferredDirection() == DIRECTION_START) {
                    mPreferredPosition.mTargetX = mTarget.left;
                    mAlternativePosition.mTargetX = mTarget.right;
                    mPreferredPosition.mHorizontalDirection = DIRECTION_START;
                    mAlternativePosition.mHorizontalDirection = DIRECTION_END;
                } else {
                    mPreferredPosition.mTargetX = mTarget.right;
                    mAlternativePosition.mTargetX = mTarget.left;
                    mPreferredPosition.mHorizontalDirection = DIRECTION_END;
                    mAlternativePosition.mHorizontalDirection = DIRECTION_START;
                }
                break;
            }
            // Both candidates use the same edge, so a flip can only change the gravity, not the
            // anchor.
            case ALIGN_TARGET_START: {
                mPreferredPosition.mTargetX = mTarget.left;
                mAlternativePosition.mTargetX = mTarget.left;
                mPreferredPosition.mHorizontalDirection = DIRECTION_START;
                mAlternativePosition.mHorizontalDirection = DIRECTION_END;
                break;
            }
            case ALIGN_TARGET_END: {
                mPreferredPosition.mTargetX = mTarget.right;
                mAlternativePosition.mTargetX = mTarget.right;
                mPreferredPosition.mHorizontalDirection = DIRECTION_END;
                mAlternativePosition.mHorizontalDirection = DIRECTION_START;
                break;
            }
            case ALIGN_TARGET_MIDDLE: {
                // Integer midpoint, truncated. Example: 101..200 gives 150.
                final int x = (mTarget.left + mTarget.right) / 2;
                mPreferredPosition.mTargetX = x;
                mAlternativePosition.mTargetX = x;
                if (computeHorizontalPreferredDirection() == DIRECTION_START) {
                    mPreferredPosition.mHorizontalDirection = DIRECTION_START;
                    mAlternativePosition.mHorizontalDirection = DIRECTION_END;
                } else {
                    mPreferredPosition.mHorizontalDirection = DIRECTION_END;
                    mAlternativePosition.mHorizontalDirection = DIRECTION_START;
                }
                break;
            }
        }
    }

    /**
     * Sets each candidate's y and growth direction from the target part of the vertical alignment.
     */
    private void prepareVerticalTargetPosition() {
        switch (getTargetAlign(mVerticalAlign)) {
            case ALIGN_AUTO: {
                mOptimizedY = mTarget.height() != 0;
                if (computeVerticalPreferredDirection() == DIRECTION_START) {
                    mPreferredPosition.mTargetY = mTarget.top;
                    mAlternativePosition.mTargetY = mTarget.bottom;
                    mPreferredPosition.mVerticalDirection = DIRECTION_START;
                    mAlternativePosition.mVerticalDirection = DIRECTION_END;
                } else {
                    mPreferredPosition.mTargetY = mTarget.bottom;
                    mAlternativePosition.mTargetY = mTarget.top;
                    mPreferredPosition.mVerticalDirection = DIRECTION_END;
                    mAlternativePosition.mVerticalDirection = DIRECTION_START;
                }
                break;
            }
            case ALIGN_TARGET_START: {
                mPreferredPosition.mTargetY = mTarget.top;
                mAlternativePosition.mTargetY = mTarget.top;
                mPreferredPosition.mVerticalDirection = DIRECTION_START;
                mAlternativePosition.mVerticalDirection = DIRECTION_END;
                break;
            }
            case ALIGN_TARGET_END: {
                mPreferredPosition.mTargetY = mTarget.bottom;
                mAlternativePosition.mTargetY = mTarget.bottom;
                mPreferredPosition.mVerticalDirection = DIRECTION_END;
                mAlternativePosition.mVerticalDirection = DIRECTION_START;
                break;
            }
            case ALIGN_TARGET_MIDDLE: {
                final int y = (mTarget.top + mTarget.bottom) / 2;
                mPreferredPosition.mTargetY = y;
                mAlternativePosition.mTargetY = y;
                if (computeVerticalPreferredDirection() == DIRECTION_START) {
                    mPreferredPosition.mVerticalDirection = DIRECTION_START;
                    mAlternativePosition.mVerticalDirection = DIRECTION_END;
                } else {
                    mPreferredPosition.mVerticalDirection = DIRECTION_END;
                    mAlternativePosition.mVerticalDirection = DIRECTION_START;
                }
                break;
            }
        }
    }

    /**
     * Sets each candidate's horizontal gravity from the popup part of the alignment; it depends on
     * the directions set by the target step.
     */
    private void prepareHorizontalPopupPosition() {
        switch (getPopupAlign(mHorizontalAlign)) {
            case ALIGN_AUTO: {
                mOptimizedX = true;
                // Preferring START puts the popup's right edge at the target so it extends toward
                // the start. END puts the left edge there.
                if (mPreferredPosition.mHorizontalDirection == DIRECTION_START) {
                    mPreferredPosition.mGravityX = Gravity.RIGHT;
                    mAlternativePosition.mGravityX = Gravity.LEFT;
                } else {
                    mPreferredPosition.mGravityX = Gravity.LEFT;
                    mAlternativePosition.mGravityX = Gravity.RIGHT;
                }
                break;
            }
            case ALIGN_POPUP_START: {
                mPreferredPosition.mGravityX = Gravity.LEFT;
                mAlternativePosition.mGravityX = Gravity.LEFT;
                break;
            }
            case ALIGN_POPUP_END: {
                mPreferredPosition.mGravityX = Gravity.RIGHT;
                mAlternativePosition.mGravityX = Gravity.RIGHT;
                break;
            }
            case ALIGN_POPUP_MIDDLE: {
                // Gravity is forced to LEFT so preparePosition can centre by subtracting half the
                // width.
                mMiddleX = true;
                mPreferredPosition.mGravityX = Gravity.LEFT;
                mAlternativePosition.mGravityX = Gravity.LEFT;
                break;
            }
        }
    }

    private void prepareVerticalPopupPosition() {
        switch (getPopupAlign(mVerticalAlign)) {
            case ALIGN_AUTO: {
                mOptimizedY = true;
                // Preferring START puts the popup's bottom edge at the target so it extends
                // upward.
                if (mPreferredPosition.mVerticalDirection == DIRECTION_START) {
                    mPreferredPosition.mGravityY = Gravity.BOTTOM;
                    mAlternativePosition.mGravityY = Gravity.TOP;
                } else {
                    mPreferredPosition.mGravityY = Gravity.TOP;
                    mAlternativePosition.mGravityY = Gravity.BOTTOM;
                }
                break;
            }
            case ALIGN_POPUP_START: {
                mPreferredPosition.mGravityY = Gravity.TOP;
                mAlternativePosition.mGravityY = Gravity.TOP;
                break;
            }
            case ALIGN_POPUP_END: {
                mPreferredPosition.mGravityY = Gravity.BOTTOM;
                mAlternativePosition.mGravityY = Gravity.BOTTOM;
                break;
            }
            case ALIGN_POPUP_MIDDLE: {
                // Gravity is forced to TOP so preparePosition can centre by subtracting half the
                // height.
                mMiddleY = true;
                mPreferredPosition.mGravityY = Gravity.TOP;
                mAlternativePosition.mGravityY = Gravity.TOP;
                break;
            }
        }
    }

    /**
     * Works out the room on the preferred side, decides per axis whether the alternative is
     * better, and measures WRAP_CONTENT sizes against the larger room.
     */
    private void prepareMeasureSize() {
        boolean optimized = mMiddleX || mMiddleY;

        mComputedWidth = this.mWidth;
        mComputedHeight = this.mHeight;

        prepareAvailableWidth(mPreferredPosition);
        prepareAvailableHeight(mPreferredPosition);

        int maxComputedWidth = mPreferredPosition.mAvailableWidth;
        int maxComputedHeight = mPreferredPosition.mAvailableHeight;

        if (mOptimizedX) {
            // The alternative side is considered only when the maximum width would not already fit
            // on the preferred side. If the cap fits there, a flip can never be needed.
            mOptimizedX = (mMaximalWidth <= 0 || mMaximalWidth > maxComputedWidth);
            if (mOptimizedX) {
                prepareAvailableWidth(mAlternativePosition);
                // The alternative is kept only when it offers strictly more room; a tie stays on
                // the preferred side. When it wins, its room becomes the measuring limit, so
                // WRAP_CONTENT content can grow into the larger side.
                mOptimizedX = maxComputedWidth < mAlternativePosition.mAvailableWidth;
                if (mOptimizedX) {
                    optimized = true;
                    maxComputedWidth = mAlternativePosition.mAvailableWidth;
                }
            }
        }
        if (mOptimizedY) {
            // Same rule as the horizontal axis, applied to heights.
            mOptimizedY = (mMaximalHeight <= 0 || mMaximalHeight > maxComputedHeight);
            if (mOptimizedY) {
                prepareAvailableHeight(mAlternativePosition);
                mOptimizedY = maxComputedHeight < mAlternativePosition.mAvailableHeight;
                if (mOptimizedY) {
                    optimized = true;
                    maxComputedHeight = mAlternativePosition.mAvailableHeight;
                }
            }
        }

        // Measuring is skipped when no axis can flip and nothing is centred, or when both sizes
        // are explicit. The computed sizes then stay as requested, so a WRAP_CONTENT size remains
        // -2.
        if (optimized && (mWidth == WRAP_CONTENT || mHeight == WRAP_CONTENT)) {
            // A centred popup spreads on both sides of the target point, so the one-sided room is
            // doubled. Example: clipped right 1000, target x 700 gives room 300 and an AT_MOST
            // limit of 600.
            int widthMeasureSpec = computeMeasureSpec(mWidth, mMiddleX ? (maxComputedWidth * 2) : maxComputedWidth);
            int heightMeasureSpec = computeMeasureSpec(mHeight, mMiddleY ? (maxComputedHeight * 2) : maxComputedHeight);

            measure(widthMeasureSpec, heightMeasureSpec);
            if (mWidth == WRAP_CONTENT) {
                mComputedWidth = getMeasuredWidth();
            }
            if (mHeight == WRAP_CONTENT) {
                mComputedHeight = getMeasuredHeight();
            }
        }
    }

    /**
     * Moves an axis to its alternative when the computed size does not fit the preferred room;
     * afterwards mPreferredPosition holds the final placement.
     */
    private void preparePreferred() {
        if (mOptimizedX) {
            // Flips only when the measured or explicit width does not fit. An unmeasured
            // WRAP_CONTENT width is -2 and never triggers a swap. Only the x fields are exchanged,
            // so each axis is decided independently of the other.
            if (mPreferredPosition.mAvailableWidth < mComputedWidth) {
                int targetX = mPreferredPosition.mTargetX;
                int gravityX = mPreferredPosition.mGravityX;
                int availableWidth = mPreferredPosition.mAvailableWidth;
                int horizontalDirection = mPreferredPosition.mHorizontalDirection;

                mPreferredPosition.mTargetX = mAlternativePosition.mTargetX;
                mPreferredPosition.mGravityX = mAlternativePosition.mGravityX;
                mPreferredPosition.mAvailableWidth = mAlternativePosition.mAvailableWidth;
                mPreferredPosition.mHorizontalDirection = mAlternativePosition.mHorizontalDirection;

                mAlternativePosition.mTargetX = targetX;
                mAlternativePosition.mGravityX = gravityX;
                mAlternativePosition.mAvailableWidth = availableWidth;
                mAlternativePosition.mHorizontalDirection = horizontalDirection;
            }
        }
        if (mOptimizedY) {
            // Vertical counterpart of the swap above; only the y fields are exchanged.
            if (mPreferredPosition.mAvailableHeight < mComputedHeight) {
                int targetY = mPreferredPosition.mTargetY;
                int gravityY = mPreferredPosition.mGravityY;
                int availableHeight = mPreferredPosition.mAvailableHeight;
                int verticalDirection = mPreferredPosition.mVerticalDirection;

                mPreferredPosition.mTargetY = mAlternativePosition.mTargetY;
                mPreferredPosition.mGravityY = mAlternativePosition.mGravityY;
                mPreferredPosition.mAvailableHeight = mAlternativePosition.mAvailableHeight;
                mPreferredPosition.mVerticalDirection = mAlternativePosition.mVerticalDirection;

                mAlternativePosition.mTargetY = targetY;
                mAlternativePosition.mGravityY = gravityY;
                mAlternativePosition.mAvailableHeight = availableHeight;
                mAlternativePosition.mVerticalDirection = verticalDirection;
            }
        }
    }

    private void prepareAvailableWidth(Position position) {
        if (position.mGravityX == Gravity.LEFT) {
            // LEFT gravity means the popup grows rightward from the target x, so the room runs to
            // the clipped right edge. Otherwise the popup grows leftward to the clipped left edge.
            // Example: clipped 40..1040 and target x 700 give 340 with LEFT and 660 with RIGHT.
            position.mAvailableWidth = mClippedScreen.right - position.mTargetX;
        } else {
            position.mAvailableWidth = position.mTargetX - mClippedScreen.left;
        }
    }

    private void prepareAvailableHeight(Position position) {
        // TOP gravity grows downward to the clipped bottom edge; BOTTOM grows upward to the
        // clipped top edge.
        if (position.mGravityY == Gravity.TOP) {
            position.mAvailableHeight = mClippedScreen.bottom - position.mTargetY;
        } else {
            position.mAvailableHeight = position.mTargetY - mClippedScreen.top;
        }
    }

    private int computeHorizontalPreferredDirection() {
        int preferred = mComputedHorizontalPreferredDirection;
        if (preferred == DIRECTION_AUTO) {
            int ds = mTarget.left - mClippedScreen.left;
            int de = mClippedScreen.right - mTarget.right;
            // Picks the side with more room inside the padded screen, and a tie goes to END.
            // Example: target 100..300 in a clipped screen of 0..1000 gives ds 100 and de 700, so
            // END. The result is cached in the computed field until the next placement.
            mComputedHorizontalPreferredDirection = preferred = ds > de ? DIRECTION_START : DIRECTION_END;
        }
        return preferred;
    }

    private int computeVerticalPreferredDirection() {
        int preferred = mComputedVerticalPreferredDirection;
        if (preferred == DIRECTION_AUTO) {
            int ds = mTarget.top - mClippedScreen.top;
            int de = mClippedScreen.bottom - mTarget.bottom;
            // Same choice as the horizontal axis, using the top and bottom room; a tie goes to
            // END.
            mComputedVerticalPreferredDirection = preferred = ds > de ? DIRECTION_START : DIRECTION_END;
        }
        return preferred;
    }

    private int computeMeasureSpec(int dimension, int maxDimension) {
        int measureSpec = dimension;
        int measureMode = MeasureSpec.EXACTLY;
        // WRAP_CONTENT lets the content choose its size up to the available room. Any explicit
        // size is measured exactly.
        if (dimension == WRAP_CONTENT) {
            measureSpec = maxDimension;
            measureMode = MeasureSpec.AT_MOST;
        }

        return MeasureSpec.makeMeasureSpec(measureSpec, measureMode);
    }

    /**
     * @param align Original align setting
     * @return Masked aligned used to popup window. Returns {@link #ALIGN_POPUP_START},
     * {@link #ALIGN_POPUP_MIDDLE}, {@link #ALIGN_POPUP_END} or {@link #ALIGN_AUTO}
     * @see #getTargetAlign(int)
     */
    public static int getPopupAlign(int align) {
        return align & MASK_ALIGN_POPUP;
    }

    /**
     * @param align Original gravity setting
     * @return Masked aligned between window and parent. Returns {@link #ALIGN_TARGET_START},
     * {@link #ALIGN_TARGET_MIDDLE}, {@link #ALIGN_TARGET_END} or {@link #ALIGN_AUTO}
     * @see #getPopupAlign(int)
     */
    public static int getTargetAlign(int align) {
        return align & MASK_ALIGN_TARGET;
    }

    /**
     * Interface definition for a callback to be invoked when the popup be dismissed.
     */
    public interface OnDismissListener {

        /**
         * Called when the popup dismissed.
         *
         * @param popup The popup that just be dismissed.
         */
        void onDismiss(CommonPopupLayout popup);
    }

    /**
     * Interface definition for a callback to be invoked when the popup position changed.
     */
    public interface OnPositionChangeListener {

        /**
         * Called when the popup position changed.
         *
         * @param x       Horizontal position that popup was updated to
         * @param y       Vertical position that popup was updated to
         * @param gravity The gravity which applied to the popup
         */
        void onPositionChanged(int x, int y, int gravity);
    }

    /**
     * Interface definition for a callback to be invoked when the configuration changed
     *
     * @see Configuration
     * @see Configuration#orientation
     */
    public interface OnConfigurationChangeListener {

        /**
         * Called when the configuration changed.
         *
         * @param newConfig    The new configuration
         * @param changed      True if reported from the view's configuration change, false if found when showing the popup
         */
        void onConfigurationChanged(Configuration newConfig, boolean changed);
    }

    /**
     * The nested helper class used to place the popup and save the results in base data.
     */
    private static class Position {

        /**
         * The {@link #DIRECTION_START} or {@link #DIRECTION_END}.
         */
        int mHorizontalDirection;

        /**
         * The {@link #DIRECTION_START} or {@link #DIRECTION_END}.
         */
        int mVerticalDirection;

        /**
         * One of {@link Gravity#LEFT} or {@link Gravity#RIGHT}.
         */
        int mGravityX;

        /**
         * One of {@link Gravity#TOP} or {@link Gravity#BOTTOM}.
         */
        int mGravityY;

        /**
         * Available width for the popup to place.
         */
        int mAvailableWidth;

        /**
         * Available height for the popup to place.
         */
        int mAvailableHeight;

        /**
         * The {@code x} coordinate for the popup to place.
         */
        int mTargetX;

        /**
         * The {@code y} coordinate for the popup to place.
         */
        int mTargetY;
    }
}
