// Stand-in for com.game.alarm.download.DownloadViewHelper (download library of a sibling game-assistant app):
// shows a game's download state on its row (bar, text, delete button); a click starts, pauses, resumes,
// installs or opens the game.
package com.game.alarm.download;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public final class DownloadViewHelper {
    private static final DownloadViewHelper instance = new DownloadViewHelper();

    private DownloadViewHelper() {
    }

    public static DownloadViewHelper getInstance() {
        return instance;
    }

    public void bindView(GameTask task, ImageView delete, ProgressBar bar, TextView text) {
        delete.setVisibility(show(task, bar, text) ? View.VISIBLE : View.GONE);
    }

    public void handleClick(Activity activity, GameTask task, ProgressBar bar, TextView text) {
        DownloadManager manager = DownloadService.getDownloadManager(activity);
        DownloadInfo info = task.getDownloadInfo();
        if (info == null || info.getState() == DownloadInfo.REMOVED) {
            if (task.isInstalled() && !task.isNeedUpdate()) {
                Intent launch = activity.getPackageManager().getLaunchIntentForPackage(task.getPackageName());
                if (launch != null) {
                    activity.startActivity(launch);
                }
                return;
            }
            task.setDownloadInfo(manager.addTask(task));
        } else if (info.getState() == DownloadInfo.WAITING || info.getState() == DownloadInfo.DOWNLOADING) {
            manager.pauseTask(info);
        } else if (info.getState() == DownloadInfo.FINISH && !info.isInvalid()) {
            manager.install(info, activity);
        } else {
            manager.startTask(info);
        }
        show(task, bar, text);
    }

    public static void setProgress(ProgressBar bar, long progress, long total) {
        bar.setMax(100);
        bar.setProgress(total > 0 ? (int) (progress * 100 / total) : 0);
    }

    /** Shows the task's state; answers whether it has a download. */
    private boolean show(GameTask task, ProgressBar bar, TextView text) {
        DownloadInfo info = task.getDownloadInfo();
        if (info == null || info.getState() == DownloadInfo.REMOVED) {
            text.setText(!task.isInstalled() ? "下载" : task.isNeedUpdate() ? "更新" : "打开");
            setProgress(bar, 1, 1);
            return false;
        }
        switch (info.getState()) {
            case DownloadInfo.WAITING: text.setText("等待"); break;
            case DownloadInfo.DOWNLOADING: text.setText("暂停"); break;
            case DownloadInfo.PAUSE: text.setText("继续"); break;
            case DownloadInfo.ERROR: text.setText("重试"); break;
            default: text.setText("安装"); break;
        }
        setProgress(bar, info.getDownloadLength(), info.getTotalLength());
        return true;
    }
}
