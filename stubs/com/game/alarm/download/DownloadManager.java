// Stand-in for com.game.alarm.download.DownloadManager (download library of a sibling game-assistant app):
// downloads one http(s) file at a time on a worker thread (resuming with a Range request), tells its
// Downloadable listeners on the main thread, and keeps its tasks in the SDK's table through DownloadInfoDao.
package com.game.alarm.download;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.game.alarm.download.listener.Downloadable;
import com.zenvono.pay.engine.DownloadInfoDao;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class DownloadManager {
    private static final String TAG = "DownloadManager";
    private static final int START = 0, PROGRESS = 1, PAUSE = 2, COMPLETE = 3, CANCEL = 4, ERROR = 5;

    private final Context context;
    private final Map<String, DownloadInfo> tasks = Collections.synchronizedMap(new HashMap<String, DownloadInfo>());
    private final List<Downloadable> listeners = new CopyOnWriteArrayList<Downloadable>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "download");
            t.setDaemon(true);
            return t;
        }
    });

    DownloadManager(Context context) {
        this.context = context.getApplicationContext();
        for (DownloadInfo info : dao().getDownloadInfos()) {
            if (info.state == DownloadInfo.WAITING || info.state == DownloadInfo.DOWNLOADING) {
                info.state = DownloadInfo.PAUSE;
            }
            tasks.put(info.url, info);
        }
    }

    public void addListener(Downloadable listener) {
        listeners.add(listener);
    }

    public void removeListener(Downloadable listener) {
        listeners.remove(listener);
    }

    public DownloadInfo getTask(String url) {
        return tasks.get(url);
    }

    /** Starts (or resumes) the download of the game's apk. */
    DownloadInfo addTask(GameTask task) {
        DownloadInfo info = tasks.get(task.getDownloadUrl());
        if (info == null) {
            File folder = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            if (folder == null) {
                folder = new File(context.getFilesDir(), "download");
            }
            folder.mkdirs();
            info = new DownloadInfo();
            info.appId = task.getId();
            info.packageName = task.getPackageName();
            info.url = task.getDownloadUrl();
            info.apkName = task.getName();
            info.cover = task.isInstalled();
            info.fileName = task.getPackageName() + ".apk";
            info.targetFolder = folder.getPath();
            info.targetPath = new File(folder, info.fileName).getPath();
        }
        if (info.state != DownloadInfo.WAITING && info.state != DownloadInfo.DOWNLOADING) {
            startTask(info);
        }
        return info;
    }

    void startTask(final DownloadInfo info) {
        info.state = DownloadInfo.WAITING;
        tasks.put(info.url, info);
        dao().saveDownloadInfo(info);
        worker.execute(new Runnable() {
            public void run() {
                download(info);
            }
        });
    }

    void pauseTask(DownloadInfo info) {
        if (info.state == DownloadInfo.WAITING || info.state == DownloadInfo.DOWNLOADING) {
            info.state = DownloadInfo.PAUSE;
            dao().saveDownloadInfo(info);
            post(PAUSE, info, null);
        }
    }

    /** Forgets the task (and stops it); its file stays. */
    public void removeTask(String url) {
        DownloadInfo info = tasks.remove(url);
        if (info != null) {
            info.state = DownloadInfo.REMOVED;
            dao().deleteByUrl(url);
        }
    }

    /** Stops and forgets the task and deletes its file. */
    public void deleteTask(String url) {
        DownloadInfo info = tasks.get(url);
        if (info != null) {
            removeTask(url);
            new File(info.targetPath).delete();
            post(CANCEL, info, null);
        }
    }

    /** Opens the package installer on the downloaded apk. */
    public void install(DownloadInfo info, Context ctx) {
        File file = new File(info.targetPath);
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            ctx.startActivity(intent);
            info.install = true;
            dao().saveDownloadInfo(info);
        } catch (RuntimeException e) {
            Log.e(TAG, "install " + file, e);
        }
    }

    public static boolean isInstalled(Context ctx, String pkg) {
        return packageInfo(ctx, pkg) != null;
    }

    public static boolean needUpdate(Context ctx, String pkg, int versionCode) {
        PackageInfo p = packageInfo(ctx, pkg);
        return p != null && p.versionCode < versionCode;
    }

    private static PackageInfo packageInfo(Context ctx, String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return null;
        }
        try {
            return ctx.getPackageManager().getPackageInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private DownloadInfoDao dao() {
        return DownloadInfoDao.getInstance(context);
    }

    private void download(DownloadInfo info) {
        if (info.state != DownloadInfo.WAITING) {
            return;
        }
        info.state = DownloadInfo.DOWNLOADING;
        post(START, info, null);
        File file = new File(info.targetPath);
        HttpURLConnection conn = null;
        try {
            long start = file.isFile() ? file.length() : 0;
            conn = (HttpURLConnection) new URL(info.url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (start > 0) {
                conn.setRequestProperty("Range", "bytes=" + start + "-");
            }
            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                start = 0;
            } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP " + code);
            }
            long length = conn.getContentLengthLong();
            info.totalLength = length < 0 ? -1 : start + length;
            info.downloadLength = start;
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file, start > 0);
            try {
                byte[] buf = new byte[8192];
                long last = 0;
                int n;
                while (info.state == DownloadInfo.DOWNLOADING && (n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    info.downloadLength += n;
                    if (System.nanoTime() - last > 200000000L) {
                        last = System.nanoTime();
                        post(PROGRESS, info, null);
                    }
                }
            } finally {
                in.close();
                out.close();
            }
            if (info.state == DownloadInfo.DOWNLOADING) {
                info.totalLength = info.downloadLength;
                info.state = DownloadInfo.FINISH;
                dao().saveDownloadInfo(info);
                post(COMPLETE, info, null);
            }
        } catch (IOException e) {
            if (info.state == DownloadInfo.DOWNLOADING) {
                info.state = DownloadInfo.ERROR;
                post(ERROR, info, e);
            }
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            if (info.state == DownloadInfo.REMOVED) {
                file.delete();
            } else if (info.state != DownloadInfo.FINISH) {
                dao().saveDownloadInfo(info);
            }
        }
    }

    private void post(final int event, final DownloadInfo info, final Exception e) {
        main.post(new Runnable() {
            public void run() {
                for (Downloadable l : listeners) {
                    switch (event) {
                        case START: l.onStart(info); break;
                        case PROGRESS: l.onProgress(info); break;
                        case PAUSE: l.onPause(info); break;
                        case COMPLETE: l.onComplete(info); break;
                        case CANCEL: l.onCancel(info); break;
                        default: l.onError(info, e.getMessage(), e); break;
                    }
                }
            }
        });
    }
}
