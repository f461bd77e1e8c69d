package com.zenvono.pay.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

/** Loads with ImageLoader and reports to one listener at a time; setLoadListener(null) drops a pending report. */
public class ReportingImageLoader {
    private static ReportingImageLoader instance;
    private final ImageLoader loader;
    private LoadListener listener;

    public interface LoadListener {
        void onSuccess();

        void onFailure();
    }

    private ReportingImageLoader(Context context) {
        loader = ImageLoader.getInstance(context);
    }

    public static synchronized ReportingImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ReportingImageLoader(context);
        }
        return instance;
    }

    public void setLoadListener(LoadListener listener) {
        this.listener = listener;
    }

    public void load(String url, ImageView imageView) {
        into(url, imageView, 0, 0, false);
    }

    public void loadImage(String url, ImageView imageView, int width, int height, LoadListener loadListener) {
        listener = loadListener;
        into(url, imageView, width, height, true);
    }

    private void into(String url, final ImageView imageView, int width, int height, final boolean report) {
        if (url == null || url.isEmpty()) {
            if (report) {
                report(false);
            }
            return;
        }
        loader.fetch(url, width, height, new ImageLoader.Result() {
            @Override
            public void onResult(Bitmap bitmap) {
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                }
                if (report) {
                    report(bitmap != null);
                }
            }
        });
    }

    private void report(boolean success) {
        LoadListener l = listener;
        if (l == null) {
            return;
        }
        if (success) {
            l.onSuccess();
        } else {
            l.onFailure();
        }
    }
}
