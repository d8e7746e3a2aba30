/*
 * Extends VideoView with full-screen settings from XML attributes. The landscape flag, the system
 * UI flag and the orientation go straight to the parent's setters, while m_fullScreen only sets a
 * pending flag. That flag is acted on in onAttachedToWindow, which enters full screen once. Any
 * explicit setFullScreen call or full-screen change clears the flag first, so the attribute does
 * not override a choice made earlier.
 */
package com.garlavo.media.control.impl;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.garlavo.media.control.VideoView;
import com.garlavo.media.control.assist.StyleableManager;

public class CommonVideoView extends VideoView {

    private static final StyleableManager.StyleableCreator CREATOR = new StyleableManager.StyleableCreator() {

        @Override
        protected String styleable() {
            return "M_CommonVideoView";
        }

    };

    /**
     * Pending request to enter full screen on the next attach. It is false unless set by the
     * attribute or setInitializeFullScreen.
     */
    private boolean mInitializeFullScreen;

    public CommonVideoView(Context context) {
        super(context);
        initialize(context, null);
    }

    public CommonVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public CommonVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context, attrs);
    }

    private void initialize(Context context, AttributeSet attrs) {
        mInitializeFullScreen = false;
        initStyleable(context, attrs);
    }

    private void initStyleable(Context context, AttributeSet attrs) {
        if (attrs != null) {
            StyleableManager styleableManager = CREATOR.create(context);
            if (styleableManager != null) {
                TypedArray typedArray = context.obtainStyledAttributes(attrs, styleableManager.array, 0, 0);
                int index = styleableManager.getAttributeIndex("m_fullScreen");
                if (index != StyleableManager.INVALID_INDEX) {
                    mInitializeFullScreen = typedArray.getBoolean(index, mInitializeFullScreen);
                }
                index = styleableManager.getAttributeIndex("m_fullScreenOnLandscape");
                if (index != StyleableManager.INVALID_INDEX) {
                    setFullScreenOnLandscape(typedArray.getBoolean(index, false));
                }
                index = styleableManager.getAttributeIndex("m_fullScreenSystemUiSupported");
                if (index != StyleableManager.INVALID_INDEX) {
                    setFullScreenSystemUiSupported(typedArray.getBoolean(index, false));
                }
                index = styleableManager.getAttributeIndex("m_fullScreenOrientation");
                if (index != StyleableManager.INVALID_INDEX){
                    // The attribute's integer maps to an ActivityInfo constant: 0 unspecified, 1
                    // sensor, 2 sensor landscape, 3 landscape and 4 reverse landscape. Any other
                    // value makes no setter call.
                    int orientationEnum = typedArray.getInt(index, 0);
                    switch (orientationEnum){
                        case 0:
                            setFullScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                            break;
                        case 1:
                            setFullScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                            break;
                        case 2:
                            setFullScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                            break;
                        case 3:
                            setFullScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            break;
                        case 4:
                            setFullScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                            break;
                    }
                }
                typedArray.recycle();
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Full screen waits until the view is attached. The flag is cleared before the call, so
        // the request is applied only once.
        if (mInitializeFullScreen) {
            mInitializeFullScreen = false;
            setFullScreen(true);
        }
    }

    @Override
    public void setFullScreen(boolean fullScreen) {
        // Clears the pending request so that a later attach does not apply it again.
        mInitializeFullScreen = false;
        super.setFullScreen(fullScreen);
    }

    @Override
    protected void onFullScreenChanged(boolean fullScreen) {
        // A full-screen change from any source also cancels the pending request.
        mInitializeFullScreen = false;
        super.onFullScreenChanged(fullScreen);
    }

    /**
     * Schedules full screen for the next attach, as the m_fullScreen attribute does. It takes
     * effect only if no full-screen call or change comes first.
     */
    public void setInitializeFullScreen(boolean fullScreen) {
        mInitializeFullScreen = fullScreen;
    }

}
