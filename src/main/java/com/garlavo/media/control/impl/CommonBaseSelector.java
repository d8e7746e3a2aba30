/*
 * Abstract LinearLayout that opens a PopupWindow of choices above itself when its button is
 * clicked. It mirrors whether the popup is open as its checked state, which it pushes down to
 * Checkable children. A click that shows the popup sets checked and calls onStartSelecting. Every
 * dismissal clears checked and calls onFinishSelecting. Popup content comes from a layout
 * attribute, from setPopupContent, or lazily from createPopupContent on the first show. A screen
 * orientation change dismisses the popup.
 */
package com.garlavo.media.control.impl;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.garlavo.media.control.VideoController;
import com.garlavo.media.control.assist.StyleableManager;

public abstract class CommonBaseSelector extends LinearLayout implements VideoController.Selector, Checkable
{
	private static final StyleableManager.StyleableCreator CREATOR = new StyleableManager.StyleableCreator()
	{
		@Override
		protected String styleable()
		{
			return "M_CommonBaseSelector";
		}
	};

	/**
	 * Merged into the drawable state while checked, so selector backgrounds can style the open
	 * state.
	 */
	private static final int[] CHECKED_STATE_SET =
			{
					android.R.attr.state_checked
			};

	private PopupWindow mPopupWindow;

	private View mPopupContent;

	/**
	 * Holds the inflated layout id, or 0 when the content was set as a View or cleared. It lets a
	 * repeated call with the same layout skip inflation.
	 */
	private int mPopupContentResource;

	private int mButtonId;

	private View mButton;

	private OnSelectorChangeListener mOnSelectorChangeListener;

	/**
	 * Starts at the field default of 0. The first real orientation is recorded without firing
	 * onScreenOrientationChanged.
	 */
	private int mScreenOrientation;

	private boolean mChecked;

	private final OnClickListener mOnClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Checked state and the start callback happen only when the popup was actually shown.
			// showPopup returns false when there is no content.
			if (showPopup(mPopupWindow))
			{
				setChecked(true);
				if(mOnSelectorChangeListener != null)
				{
					mOnSelectorChangeListener.onStartSelecting(CommonBaseSelector.this);
				}
			}
		}
	};

	private final PopupWindow.OnDismissListener mOnDismissListener = new PopupWindow.OnDismissListener()
	{
		@Override
		public void onDismiss()
		{
			// Runs on every dismissal, including those from dismissPopup, so checked is cleared
			// however the popup closes.
			setChecked(false);
			if(mOnSelectorChangeListener != null)
			{
				mOnSelectorChangeListener.onFinishSelecting(CommonBaseSelector.this);
			}
		}
	};

	public CommonBaseSelector(Context context)
	{
		super(context);
		initialize(context, null);
	}

	public CommonBaseSelector(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initialize(context, attrs);
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		// If the id names no child, the selector itself stays the click target.
		if(mButtonId != -1)
		{
			mButton = findViewById(mButtonId);
			if(mButton == null)
			{
				mButton = this;
			}
			mButton.setOnClickListener(mOnClickListener);
		}
	}

	private void initialize(Context context, AttributeSet attrs)
	{
		// The popup must exist before initStyleable, because the animation, background and content
		// attributes are written into it.
		mPopupWindow = createPopup(context, mOnDismissListener);
		mButtonId = -1;
		mButton = this;
		initStyleable(context, attrs);
		// The listener goes on the selector itself here; onFinishInflate also gives it to the
		// button that m_buttonId names.
		mButton.setOnClickListener(mOnClickListener);

		int orientation = getResources().getConfiguration().orientation;
		// Passing true records the orientation without dismissing a popup that cannot yet be open.
		setScreenOrientation(orientation, true);
	}

	private void initStyleable(Context context, AttributeSet attrs)
	{
		if (attrs != null)
		{
			StyleableManager creator = CREATOR.create(context);
			if (creator != null)
			{
				TypedArray a = context.obtainStyledAttributes(attrs, creator.array, 0, 0);
				int attr = creator.getAttributeIndex("m_buttonId");
				if (attr != StyleableManager.INVALID_INDEX)
				{
					mButtonId = a.getResourceId(attr, mButtonId);
				}
				attr = creator.getAttributeIndex("m_popupAnimationStyle");
				if (attr != StyleableManager.INVALID_INDEX)
				{
					// -1 is the default, so an unset attribute leaves the popup's animation style
					// alone.
					int animationStyle = a.getResourceId(attr, -1);
					if(animationStyle != -1)
					{
						setPopupAnimationStyle(animationStyle);
					}
				}
				attr = creator.getAttributeIndex("m_popupBackground");
				if (attr != StyleableManager.INVALID_INDEX)
				{
					Drawable background = a.getDrawable(attr);
					if(background != null)
					{
						setPopupBackground(background);
					}
				}
				attr = creator.getAttributeIndex("m_popupContentLayout");
				if (attr != StyleableManager.INVALID_INDEX)
				{
					int layout = a.getResourceId(attr, -1);
					if(layout != -1)
					{
						setPopupContent(layout);
					}
				}
				a.recycle();
			}
		}
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params)
	{
		// Children added later pick up the current checked state, so they match children already
		// present.
		onAddingView(child);
		super.addView(child, index, params);
	}

	private void onAddingView(View child) throws IllegalStateException
	{
		if (child instanceof Checkable)
		{
			((Checkable) child).setChecked(mChecked);
		}
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		setScreenOrientation(newConfig.orientation, false);
	}

	private void setScreenOrientation(int orientation, boolean initialize)
	{
		// The popup is dismissed only on a real change, not when a configuration change keeps the
		// same orientation.
		if(mScreenOrientation != orientation)
		{
			mScreenOrientation = orientation;
			if(!initialize)
			{
				onScreenOrientationChanged(orientation == Configuration.ORIENTATION_LANDSCAPE);
			}
		}
	}

	/**
	 * Dismissing is the default because the popup's position and width are fixed when it is shown.
	 * Subclasses may override this.
	 */
	protected void onScreenOrientationChanged(boolean isLandscape)
	{
		dismissPopup();
	}

	@Override
	public void setChecked(boolean checked)
	{
		// Does nothing when the state is unchanged. refreshDrawableState leads to
		// onCreateDrawableState, which adds the checked state.
		if (mChecked != checked)
		{
			mChecked = checked;
			refreshDrawableState();
			int count = getChildCount();
			for (int i = 0; i < count; ++i)
			{
				View child = getChildAt(i);
				if (child instanceof Checkable)
				{
					((Checkable) child).setChecked(checked);
				}
			}
		}
	}

	@Override
	public boolean isChecked()
	{
		return mChecked;
	}

	@Override
	public void toggle()
	{
		setChecked(!mChecked);
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace)
	{
		// Asks for one extra slot so that state_checked can be merged in.
		final int[] states = super.onCreateDrawableState(extraSpace + 1);
		if (isChecked())
		{
			mergeDrawableStates(states, CHECKED_STATE_SET);
		}
		return states;
	}

	@Override
	public void setOnSelectorChangeListener(OnSelectorChangeListener onSelectorChangeListener)
	{
		mOnSelectorChangeListener = onSelectorChangeListener;
	}

	public View getButton()
	{
		return mButton;
	}

	public void setPopupContent(int layout)
	{
		// A repeat of the current layout id is skipped, and 0 clears the content.
		if(mPopupContentResource != layout)
		{
			mPopupContentResource = layout;
			if(layout != 0)
			{
				LayoutInflater inflater = LayoutInflater.from(getContext());
				// Inflated with no parent, since it becomes the popup's root view.
				View view = inflater.inflate(layout, null);
				onPopupContentChanged(view);
			}
			else
			{
				onPopupContentChanged(null);
			}
		}
	}

	public void setPopupAnimationStyle(int popupAnimationStyle)
	{
		mPopupWindow.setAnimationStyle(popupAnimationStyle);
	}

	public void setPopupBackground(Drawable popupBackground)
	{
			mPopupWindow.setBackgroundDrawable(popupBackground);
	}

	public void setPopupContent(View view)
	{
		if(mPopupContent != view)
		{
			// Resetting the id means a later setPopupContent(int) call with the old layout
			// inflates it again.
			mPopupContentResource = 0;
			onPopupContentChanged(view);
		}
	}

	public View getPopupContent()
	{
		return mPopupContent;
	}

	protected void onPopupContentChanged(View popupContent)
	{
		// Subclasses that override this to bind the content must call super, or the popup keeps
		// its old content.
		mPopupContent = popupContent;
		mPopupWindow.setContentView(popupContent);
	}

	protected PopupWindow createPopup(Context context, PopupWindow.OnDismissListener onDismissListener)
	{
		// Width is set each time the popup is shown. Being focusable lets the popup take key and
		// touch input while open.
		PopupWindow popupWindow = new PopupWindow(context);
		popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setOnDismissListener(onDismissListener);
		return popupWindow;
	}

	protected boolean showPopup(PopupWindow popupWindow)
	{
		boolean success = false;
		View popupContent = mPopupContent;
		// If no content was set, a subclass can supply it here, and it is then stored for later
		// shows.
		if(popupContent == null)
		{
			popupContent = createPopupContent();
			if(popupContent != null)
			{
				onPopupContentChanged(popupContent);
			}
		}
		if(popupContent != null)
		{
			// Matches the popup width to the selector's current width.
			popupWindow.setWidth(getWidth());
			int[] location = new int[2];
			getLocationOnScreen(location);
			int x = location[0];
			// With BOTTOM gravity, y is measured up from the bottom of the root view. For a root
			// 1920 tall and a selector top at 1700, y is 220, so the popup's bottom edge sits at
			// the selector's top and the popup opens above it.
			int y = getRootView().getHeight() - location[1];
			popupWindow.showAtLocation(this, Gravity.BOTTOM | Gravity.LEFT, x, y);
			success = true;
		}
		return success;
	}

	protected void dismissPopup()
	{
		// Dismisses only a popup that is showing. Dismissal goes through mOnDismissListener, which
		// clears checked.
		if(mPopupWindow.isShowing())
		{
			mPopupWindow.dismiss();
		}
	}

	protected View createPopupContent()
	{
		// Returns null by default, so a selector with no content set does nothing when clicked.
		return null;
	}
}
