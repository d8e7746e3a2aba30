/*
 * Builds its panel in code as one centered column: a progress wheel, an optional icon and two
 * message lines. Only the wheel or only the message shows at a time. Being a SwipeRefreshLayout,
 * the whole panel can be pulled to refresh.
 */
package com.garlavo.collegesports.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garlavo.android.collegesports.wmu.free.R;

/**
 * The panel shown in place of a page's content: a progress wheel while loading, or a message
 * (an icon and two lines; by default the load error) that can be pulled to refresh.
 */
public class LoadingLayout extends SwipeRefreshLayout
{

    private final ProgressBar mProgress;

    private final ImageView mIcon;

    private final TextView mPrimaryMessage;

    private final TextView mSecondaryMessage;

    private boolean mMessageShown;

    public LoadingLayout(Context context)
    {
        this(context, null);
    }

    public LoadingLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // The panel is this layout's only child, so it is the child that canChildScrollUp asks. A
        // LinearLayout does not scroll, so a pull on the panel is never blocked by it.
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setGravity(Gravity.CENTER);
        mProgress = new ProgressBar(context);
        mIcon = new ImageView(context);
        mPrimaryMessage = new TextView(context);
        mPrimaryMessage.setTextAppearance(context, android.R.style.TextAppearance_Medium);
        mSecondaryMessage = new TextView(context);
        mPrimaryMessage.setGravity(Gravity.CENTER);
        mSecondaryMessage.setGravity(Gravity.CENTER);
        panel.addView(mProgress);
        panel.addView(mIcon);
        panel.addView(mPrimaryMessage);
        panel.addView(mSecondaryMessage);
        addView(panel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The icon stays hidden until setIcon gives it a drawable.
        mIcon.setVisibility(View.GONE);
        // The load-error texts are the default until a page sets its own.
        setPrimaryMessage(R.string.LOADING_ERROR_P);
        setSecondaryMessage(R.string.LOADING_ERROR_S);
        // The panel starts with the progress wheel showing.
        setMessageShown(false);
    }

    /**
     * Shows the message in place of the progress wheel, or the wheel in place of the message.
     */
    public void setMessageShown(boolean shown)
    {
        // Kept so setIcon can apply the current state again.
        mMessageShown = shown;
        int message = shown ? View.VISIBLE : View.GONE;
        mProgress.setVisibility(shown ? View.GONE : View.VISIBLE);
        // The icon shows with the message only if it has a drawable.
        mIcon.setVisibility(mIcon.getDrawable() != null ? message : View.GONE);
        mPrimaryMessage.setVisibility(message);
        mSecondaryMessage.setVisibility(message);
    }

    public void setIcon(int drawable)
    {
        mIcon.setImageResource(drawable);
        // Applying the state again means an icon set while the wheel shows stays hidden until
        // setMessageShown(true).
        setMessageShown(mMessageShown);
    }

    public void setPrimaryMessage(int text)
    {
        mPrimaryMessage.setText(text);
    }

    public void setSecondaryMessage(int text)
    {
        mSecondaryMessage.setText(text);
    }
}
