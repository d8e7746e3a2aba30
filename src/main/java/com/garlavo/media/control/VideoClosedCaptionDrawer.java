package com.garlavo.media.control;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import com.garlavo.media.core.ClosedCaptionRender;

import java.util.Map;
import java.util.TreeMap;

/**
 * Draws closed captions over the video: a posted sample is shown once the position reaches its
 * time, until a later sample replaces it. It is hidden while it has no text. Called on the main
 * thread.
 */
public class VideoClosedCaptionDrawer extends TextView implements ClosedCaptionRender {

    /**
     * The handle VideoView.getClosedCaptionConfigurator() gives out for this drawer.
     */
    public static final class CCConfigurator {

        CCConfigurator() {
        }
    }

    private final TreeMap<Long, String> mSamples = new TreeMap<>();

    private final CCConfigurator mConfigurator = new CCConfigurator();

    public VideoClosedCaptionDrawer(Context context) {
        super(context);
        setTextColor(Color.WHITE);
        setBackgroundColor(0xAA000000);
        setGravity(Gravity.CENTER);
        show(null);
    }

    public CCConfigurator getConfigurator() {
        return mConfigurator;
    }

    @Override
    public void updatePosition(long position) {
        final Map.Entry<Long, String> due = mSamples.floorEntry(position);
        if (due != null) {
            mSamples.headMap(position, true).clear();
            show(due.getValue());
        }
    }

    @Override
    public void postSample(long pts, String text) {
        mSamples.put(pts, text);
    }

    @Override
    public void reset() {
        mSamples.clear();
        show(null);
    }

    private void show(String text) {
        setText(text);
        setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }
}
