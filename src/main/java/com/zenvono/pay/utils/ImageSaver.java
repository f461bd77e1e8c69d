package com.zenvono.pay.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.zenvono.lib.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Writes a bitmap as JPEG in the background, then calls back on the main thread. */
public class ImageSaver {

    public interface SaveCallback {
        void onFinish();
    }

    public static void save(Context context, final String path, final Bitmap bitmap, final SaveCallback callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(path);
                file.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                } catch (IOException e) {
                    LogUtil.e("ImageSaver", e);
                }
                if (callback != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFinish();
                        }
                    });
                }
            }
        }).start();
    }
}
