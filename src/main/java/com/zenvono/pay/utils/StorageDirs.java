package com.zenvono.pay.utils;

import android.os.Environment;

import java.io.File;

/** The SDK's folders on shared storage: the database (rootDir), the web cache and taken photos. */
public class StorageDirs {
    public static final File rootDir = new File(Environment.getExternalStorageDirectory(), "zenvono");
    public static final File cacheDir = new File(rootDir, "cache");
    public static final File imageDir = new File(rootDir, "image");
}
