/*
 * Downloads the sponsor image on the job's thread and decodes it. The bitmap is kept as the job's
 * result and posted to the launch activity's sponsor view on the UI thread.
 */
package com.garlavo.collegesports.assist.job.launch;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.garlavo.android.collegesports.wmu.free.R;
import com.garlavo.common.assist.job.Job;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Fetches the sponsor logo and shows it in the launch screen's sponsor view.
 */
public class ShowSponsorAdsJob extends Job<Bitmap> {

    private final Context mContext;
    private final String mUrl;

    public ShowSponsorAdsJob(Context context, String url) {
        mContext = context;
        mUrl = url;
    }

    @Override
    protected void onExecute() throws IOException {
        // The image is opened through a plain URL stream, not through the feed service and its
        // cache modes.
        InputStream in = new URL(mUrl).openStream();
        try {
            result = BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
        // decodeStream returns null for data it cannot decode. Throwing here makes the job fail
        // instead of showing an empty image.
        if (result == null) {
            throw new IOException("not an image: " + mUrl);
        }
        // The context is used as an Activity to reach its UI thread and its view. Views may only
        // be touched on that thread.
        final Activity activity = (Activity) mContext;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((ImageView) activity.findViewById(R.id.sponsor)).setImageBitmap(result);
            }
        });
    }
}
