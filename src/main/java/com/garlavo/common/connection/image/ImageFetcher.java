package com.garlavo.common.connection.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads images over HTTP into image views, off the main thread. Until an image arrives its view
 * shows none, so the view's background (a placeholder) shows; loaded images are kept in memory.
 * Called on the main thread.
 */
public final class ImageFetcher {

    private static final String TAG = "ImageFetcher";

    private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    /**
     * The task each view waits for; a later fetch or cancel for the view replaces it.
     */
    private static final Map<View, ImageTask> PENDING = new WeakHashMap<View, ImageTask>();

    private ImageFetcher() {
    }

    public static void fetch(final ImageTask task) {
        cancel(task.view);
        if (task.uri == null) {
            return;
        }
        final Bitmap cached = CACHE.get(task.uri);
        if (cached != null) {
            show(task.view, cached);
            return;
        }
        PENDING.put(task.view, task);
        task.taskContext.submit(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(task.uri);
                task.taskContext.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null) {
                            CACHE.put(task.uri, bitmap);
                        }
                        if (PENDING.get(task.view) == task) {
                            PENDING.remove(task.view);
                            show(task.view, bitmap);
                        }
                    }
                });
            }
        });
    }

    /**
     * Drops the view's pending image and clears the image it shows.
     */
    public static void cancel(View view) {
        PENDING.remove(view);
        show(view, null);
    }

    private static void show(View view, Bitmap bitmap) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(bitmap != null ? new BitmapDrawable(view.getResources(), bitmap) : null);
        }
    }

    private static Bitmap load(String uri) {
        try {
            final InputStream in = new URL(uri).openStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Log.w(TAG, "no image at " + uri, e);
            return null;
        }
    }
}
