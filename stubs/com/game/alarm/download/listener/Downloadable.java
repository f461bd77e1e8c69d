// Stand-in for com.game.alarm.download.listener.Downloadable (download library of a sibling game-assistant app):
// a listener of every download's events, called on the main thread.
package com.game.alarm.download.listener;

import com.game.alarm.download.DownloadInfo;

public interface Downloadable {
    void onStart(DownloadInfo info);

    void onProgress(DownloadInfo info);

    void onPause(DownloadInfo info);

    void onComplete(DownloadInfo info);

    void onCancel(DownloadInfo info);

    void onError(DownloadInfo info, String msg, Exception e);
}
