/*
 * Drives an advertisement overlay: a stop button plus up to three text views that show the ad
 * counter, the total remaining time and the current ad's remaining time. The views' resource ids
 * come from styled attributes in the constructor and are resolved in onFinishInflate, once the
 * children exist. Each text view setter calls startUpdateAdvertisement, and canUpdateAdvertisement
 * also requires at least one text view to be set. On each state change the texts are formatted
 * through getFormat. Stop goes first to an optional listener, which can keep releaseMedia from
 * running.
 */
package com.garlavo.media.control.impl;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.garlavo.media.control.AdvertisementController;
import com.garlavo.media.control.assist.StyleableManager;

public class CommonAdvertisementController extends AdvertisementController
{
	/**
	 * Returning true means the listener handled the stop, and releaseMedia is skipped.
	 */
	public interface OnStopListener
	{
		public boolean onStop(CommonAdvertisementController controller);
	}

	/**
	 * Resolves the styleable by name. If create returns null, all layout attributes are ignored.
	 */
	private static final StyleableManager.StyleableCreator CREATOR = new StyleableManager.StyleableCreator()
			{
				@Override
				protected String styleable()
				{
					return "M_CommonAdvertisementController";
				}
			};

	private TextView mCounter;

	private TextView mRemaining;

	private TextView mCurrentRemaining;

	private AdvertisementFormat mAdvertisementFormat;

	private OnStopListener mOnStopListener;

	/**
	 * The view ids use -1 for not set, and onFinishInflate skips those.
	 */
	private int mStopId;

	private int mCounterId;

	private int mRemainingId;

	private int mCurrentRemainingId;

	public CommonAdvertisementController(Context context)
	{
		super(context);
		initialize(context, null);
	}

	public CommonAdvertisementController(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initialize(context, attrs);
	}

	public CommonAdvertisementController(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		initialize(context, attrs);
	}

	private void initialize(Context context, AttributeSet attrs)
	{
		// Reset to -1 before the attributes are read, so any attribute that is missing stays
		// unset.
		mStopId = -1;
		mCounterId = -1;
		mRemainingId = -1;
		mCurrentRemainingId = -1;
		initStyleable(context, attrs);
	}

	private void initStyleable(Context context, AttributeSet attrs)
	{
		if (attrs != null)
		{
			StyleableManager creator = CREATOR.create(context);
			if (creator != null)
			{
				TypedArray a = context.obtainStyledAttributes(attrs, creator.array, 0, 0);
				int attr = creator.getAttributeIndex("m_stop");
				if (attr != StyleableManager.INVALID_INDEX)
				{
					// The current -1 is passed as the default, so an attribute with no resource
					// keeps the id unset.
					mStopId = a.getResourceId(attr, mStopId);
				}
				attr = creator.getAttributeIndex("m_counter");
				if (attr != StyleableManager.INVALID_INDEX)
				{
					mCounterId = a.getResourceId(attr, mCounterId);
				}
				attr = creator.getAttributeIndex("m_remaining");
				if (attr != StyleableManager.INVALID_INDEX)
				{
					mRemainingId = a.getResourceId(attr, mRemainingId);
				}
				attr = creator.getAttributeIndex("m_currentRemaining");
				if (attr != StyleableManager.INVALID_INDEX)
				{
					mCurrentRemainingId = a.getResourceId(attr, mCurrentRemainingId);
				}
				// The TypedArray is recycled right after the four ids are copied out.
				a.recycle();
			}
		}
	}

	@Override
	protected void onFinishInflate()
	{
		// Runs after the children are inflated, so findViewById can now find the ids read from
		// attributes.
		super.onFinishInflate();
		if (mStopId != -1)
		{
			setStopButton(mStopId);
		}
		if (mCounterId != -1)
		{
			setCounter(mCounterId);
		}
		if (mRemainingId != -1)
		{
			setRemaining(mRemainingId);
		}
		if (mCurrentRemainingId != -1)
		{
			setCurrentRemaining(mCurrentRemainingId);
		}
	}

	@Override
	protected void onAdvertisementStateChanged(AdvertisementState state)
	{
		AdvertisementFormat format = getFormat();
		if (mCounter != null)
		{
			// Converts the zero-based index to one-based. For example, index 0 of 3 is passed as
			// formatCounter(1, 3).
			int currentIndex = state.getCurrentIndex() + 1;
			int total = state.getCount();
			mCounter.setText(format.formatCounter(currentIndex, total));
		}
		if (mRemaining != null)
		{
			long milliseconds = state.getRemaining();
			mRemaining.setText(format.formatRemaining(milliseconds));
		}
		if (mCurrentRemaining != null)
		{
			long milliseconds = state.getCurrentRemaining();
			mCurrentRemaining.setText(format.formatRemaining(milliseconds));
		}
	}

	@Override
	protected boolean canUpdateAdvertisement()
	{
		// Stops updates when there is no text view to write to, even if the base class would allow
		// them.
		return super.canUpdateAdvertisement()
				&& (mCounter != null
				|| mRemaining != null
				|| mCurrentRemaining != null);
	}

	public CommonAdvertisementController setStopButton(int id)
	{
		// An id that matches no view gives null, and then setStopButton leaves things unchanged.
		return setStopButton(findViewById(id));
	}

	public CommonAdvertisementController setStopButton(View button)
	{
		if (button != null)
		{
			button.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					stop();
				}
			});
		}
		return this;
	}

	public CommonAdvertisementController setCounter(int id)
	{
		return setCounter(findText(id));
	}

	public CommonAdvertisementController setCounter(TextView counter)
	{
		mCounter = counter;
		// The field is set before updates start, so canUpdateAdvertisement sees the new view.
		// Passing null removes that display.
		startUpdateAdvertisement();
		return this;
	}

	public CommonAdvertisementController setRemaining(int id)
	{
		return setRemaining(findText(id));
	}

	public CommonAdvertisementController setRemaining(TextView remaining)
	{
		mRemaining = remaining;
		startUpdateAdvertisement();
		return this;
	}

	public CommonAdvertisementController setCurrentRemaining(int id)
	{
		return setCurrentRemaining(findText(id));
	}

	public CommonAdvertisementController setCurrentRemaining(TextView currentRemaining)
	{
		mCurrentRemaining = currentRemaining;
		startUpdateAdvertisement();
		return this;
	}

	public void setFormat(AdvertisementFormat format) throws NullPointerException
	{
		// Null is rejected outright. getFormat would otherwise create the default format in its
		// place.
		if (format == null)
		{
			throw new NullPointerException("Format must not be null.");
		}
		mAdvertisementFormat = format;
	}

	public AdvertisementFormat getFormat()
	{
		// A CommonAdvertisementFormat is created lazily on first use and kept after that.
		if (mAdvertisementFormat == null)
		{
			mAdvertisementFormat = new CommonAdvertisementFormat();
		}
		return mAdvertisementFormat;
	}

	public void stop()
	{
		// The OR short-circuits: with no listener, or a listener that returns false, the media is
		// released.
		if (mOnStopListener == null || !mOnStopListener.onStop(this))
		{
			releaseMedia();
		}
	}

	private TextView findText(int id)
	{
		View view = findViewById(id);
		// Gives null when the view is missing or is not a TextView, which clears the matching
		// field.
		return (TextView) (view instanceof TextView ? view : null);
	}

	public void setOnStopListener(OnStopListener onStopListener)
	{
		mOnStopListener = onStopListener;
	}
}
