/*
 * Lists the available audio streams in the popup selector and reports the one the user picks. The
 * player pushes the list and the current stream id through onAudioStreamsLoaded, and the selection
 * position is derived from that id. A click updates the selection and hands the stream to the
 * listener. onReset drops the list but keeps the id.
 */
package com.garlavo.media.control.impl;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.garlavo.media.control.VideoController;
import com.garlavo.media.control.assist.StyleableManager;
import com.garlavo.media.core.DataType;

import java.util.List;

public class CommonAudioStreamSelector extends CommonListSelector implements VideoController.AudioStreamSelector
{
	private static final StyleableManager.StyleableCreator CREATOR = new StyleableManager.StyleableCreator()
	{
		@Override
		protected String styleable()
		{
			return "M_CommonAudioStreamSelector";
		}
	};

	private List<DataType.IdLanguage> mAudioStreams;

	private int mId;

	private String mTitleFormat;

	private OnAudioStreamChangeListener mOnAudioStreamChangeListener;

	public CommonAudioStreamSelector(Context context)
	{
		super(context);
		initialize(context, null);
	}

	public CommonAudioStreamSelector(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initialize(context, attrs);
	}

	private void initialize(Context context, AttributeSet attrs)
	{
		// Default title, where %1$s is the stream id and %2$s its language. A non-null
		// m_titleFormat attribute replaces it.
		mTitleFormat = "Audio %1$s: %2$s";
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
				int attr = creator.getAttributeIndex("m_titleFormat");
				if (attr != StyleableManager.INVALID_INDEX)
				{
					String value = a.getString(attr);
					if (value != null)
					{
						mTitleFormat = value;
					}
				}
				a.recycle();
			}
		}
	}

	@Override
	public void onReset()
	{
		// Passes a null list with the same id, so the view refreshes only if a list was loaded.
		// The selection then falls to position 0.
		onAudioStreamsLoaded(null, mId);
	}

	@Override
	public void onAudioStreamsLoaded(List<DataType.IdLanguage> audioStreams, int currentId)
	{
		boolean change = false;
		// This compares references, so a new list with the same contents still counts as a change.
		if(mAudioStreams != audioStreams)
		{
			change = true;
			mAudioStreams = audioStreams;
		}
		if(mId != currentId)
		{
			change = true;
			mId = currentId;
		}
		if(change)
		{
			setSelection(findPosition(currentId));
			notifyDataSetChanged();
		}
	}

	@Override
	public void setOnAudioStreamChangeListener(OnAudioStreamChangeListener onAudioStreamChangeListener)
	{
		mOnAudioStreamChangeListener = onAudioStreamChangeListener;
	}

	@Override
	protected int getCount()
	{
		return mAudioStreams != null ? mAudioStreams.size() : 0;
	}

	@Override
	protected CharSequence getTitle(int position)
	{
		DataType.IdLanguage language = findAudioStream(position);
		// With a null format only the language is shown. With the default format, id 2 and
		// language "en" give "Audio 2: en".
		return mTitleFormat != null ? String.format(mTitleFormat, language.id, language.language) : language.language;
	}

	@Override
	protected CharSequence getDescription(int position)
	{
		return null;
	}

	@Override
	protected void onItemClick(int position)
	{
		super.onItemClick(position);
		// The selection and redraw happen before the listener is told, so the list already
		// reflects the pick.
		setSelection(position);
		notifyDataSetChanged();
		if(mAudioStreams != null)
		{
			DataType.IdLanguage audioStream = findAudioStream(position);
			if(audioStream != null)
			{
				mOnAudioStreamChangeListener.onAudioStreamSelected(audioStream);
			}
		}
	}

	public void setTitleFormat(String titleFormat)
	{
		mTitleFormat = titleFormat;
		notifyDataSetChanged();
	}

	protected int findPosition(int id)
	{
		// Returns the index of the first stream with a matching id. For ids [3, 5], id 5 gives 1.
		// An id that is not found gives the list size, 2 here, and a null list gives 0.
		int position = 0;
		if(mAudioStreams != null)
		{
			for(DataType.IdLanguage audioStream : mAudioStreams)
			{
				if(audioStream.id == id)
				{
					break;
				}
				position++;
			}
		}
		return position;
	}

	protected DataType.IdLanguage findAudioStream(int position)
	{
		// A position outside the list makes List.get throw.
		return mAudioStreams == null ? null : mAudioStreams.get(position);
	}
}
