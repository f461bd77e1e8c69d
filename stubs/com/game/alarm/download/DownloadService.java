// Stand-in for com.game.alarm.download.DownloadService (download library of a sibling game-assistant app):
// holds the one DownloadManager of the process.
package com.game.alarm.download;

import android.content.Context;

public final class DownloadService {
    private static DownloadManager manager;

    private DownloadService() {
    }

    public static synchronized DownloadManager getDownloadManager(Context context) {
        if (manager == null) {
            manager = new DownloadManager(context);
        }
        return manager;
    }
}
