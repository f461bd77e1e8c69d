// Stand-in for com.game.alarm.download.DownloadInfo (download library of a sibling game-assistant app):
// one download, kept in the SDK's downloadInfo table through DownloadInfoDao.
package com.game.alarm.download;

import android.database.Cursor;

import java.io.File;

public class DownloadInfo {
    public static final int WAITING = 1;
    public static final int DOWNLOADING = 2;
    public static final int PAUSE = 3;
    public static final int ERROR = 4;
    public static final int FINISH = 5;
    /** Deleted or dropped: lists forget such a task. */
    public static final int REMOVED = 8;

    String appId;
    String packageName;
    volatile int state;
    /** The apk installs over an older installed version. */
    boolean cover;
    /** The installer was started for the file. */
    boolean install;
    String url;
    String fileName;
    String apkName;
    String targetPath;
    String targetFolder;
    volatile long downloadLength;
    volatile long totalLength;

    DownloadInfo() {
    }

    public static DownloadInfo fromCursor(Cursor c) {
        DownloadInfo info = new DownloadInfo();
        info.appId = c.getString(c.getColumnIndexOrThrow("appId"));
        info.packageName = c.getString(c.getColumnIndexOrThrow("packgeName"));
        info.state = c.getInt(c.getColumnIndexOrThrow("state"));
        info.cover = c.getInt(c.getColumnIndexOrThrow("isCover")) != 0;
        info.install = c.getInt(c.getColumnIndexOrThrow("isInstall")) != 0;
        info.url = c.getString(c.getColumnIndexOrThrow("url"));
        info.fileName = c.getString(c.getColumnIndexOrThrow("fileName"));
        info.apkName = c.getString(c.getColumnIndexOrThrow("apkName"));
        info.targetPath = c.getString(c.getColumnIndexOrThrow("targetPath"));
        info.targetFolder = c.getString(c.getColumnIndexOrThrow("targetFolder"));
        info.downloadLength = c.getLong(c.getColumnIndexOrThrow("downloadLength"));
        info.totalLength = c.getLong(c.getColumnIndexOrThrow("totalLength"));
        return info;
    }

    /** The id of the game (GameTask.getId()). */
    public String getId() {
        return appId;
    }

    public String getAppId() {
        return appId;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getState() {
        return state;
    }

    public boolean isCover() {
        return cover;
    }

    public boolean isInstall() {
        return install;
    }

    public String getUrl() {
        return url;
    }

    public String getFileName() {
        return fileName;
    }

    public String getApkName() {
        return apkName;
    }

    public String getTargetPath() {
        return targetPath;
    }

    public String getTargetFolder() {
        return targetFolder;
    }

    public long getDownloadLength() {
        return downloadLength;
    }

    public long getTotalLength() {
        return totalLength;
    }

    /** A finished download whose file is gone. */
    public boolean isInvalid() {
        return state == FINISH && (targetPath == null || !new File(targetPath).isFile());
    }

    @Override
    public String toString() {
        return "DownloadInfo{" + apkName + ", url=" + url + ", state=" + state + ", " + downloadLength + "/"
                + totalLength + ", path=" + targetPath + "}";
    }
}
