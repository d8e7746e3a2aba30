package com.garlavo.collegesports.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlavo.common.assist.task.TaskContext;

/**
 * The notice a stadium page shows in place of its list while the device is out of the stadium:
 * the configured message, centered. Hidden until shown.
 */
public class StadiumNotInLayout extends LinearLayout
{

    private final TextView mMessage;

    public StadiumNotInLayout(Context context)
    {
        this(context, null);
    }

    public StadiumNotInLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        mMessage = new TextView(context);
        mMessage.setTextAppearance(context, android.R.style.TextAppearance_Medium);
        mMessage.setGravity(Gravity.CENTER);
        addView(mMessage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setVisibility(View.GONE);
    }

    /**
     * Shows the notice with the message. The notice has no images, so it loads nothing on the
     * page's image task context.
     */
    public void show(TaskContext imageTaskContext, String message)
    {
        mMessage.setText(message);
        setVisibility(View.VISIBLE);
    }
}
