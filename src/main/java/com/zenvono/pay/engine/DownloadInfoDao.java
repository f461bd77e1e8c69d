/*
 * Persists DownloadInfo records in the downloadInfo table, keyed by url, through a single
 * DatabaseHelper that sits on DatabaseContext. Each method obtains a writable database through
 * openDatabase. Failures are printed or logged, and callers then get an empty list, false, or no
 * change.
 */
package com.zenvono.pay.engine;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenvono.lib.utils.LogUtil;
import com.game.alarm.download.DownloadInfo;

import java.util.ArrayList;
import java.util.List;

public class DownloadInfoDao {
    private Context context;
    /**
     * Both are static and are set only on the first getInstance call, so the context from later
     * calls is ignored.
     */
    private static DownloadInfoDao instance;
    private static DatabaseHelper dbHelper;
    private DownloadInfoDao(Context context) {
        this.context = context;
    }

    public static DownloadInfoDao getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadInfoDao(context);
            DatabaseContext dbContext = new DatabaseContext(context);
            dbHelper = new DatabaseHelper(dbContext);
        }
        return instance;
    }
    /**
     * Returns null instead of throwing when the helper cannot open the database, for example when
     * external storage is unavailable.
     */
    private SQLiteDatabase openDatabase(){
        SQLiteDatabase sdb = null;
        try {
            sdb = dbHelper.getWritableDatabase();
        }catch (Exception e){
            LogUtil.e("DownloadInfoDao",e);
        }
        return  sdb;
    }

    /**
     * Builds one DownloadInfo per row with DownloadInfo.fromCursor and closes the cursor in
     * finally. With no database or on an error the list is empty, or holds the rows read before
     * the error.
     */
    public List<DownloadInfo> getDownloadInfos(){
        List<DownloadInfo> downloadInfos = new ArrayList<DownloadInfo>();
        try {
            Cursor cursor = null;
            SQLiteDatabase sdb = openDatabase();
            if (sdb != null) {
                cursor = openDatabase().rawQuery("select * from downloadInfo ", null);
                if (cursor != null) {
                    try {
                        while (cursor.moveToNext()) {
                            downloadInfos.add(DownloadInfo.fromCursor(cursor));
                        }
                    } finally {
                        cursor.close();
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return  downloadInfos;
    }
    /**
     * Returns true only when at least one row with exactly this url was deleted.
     */
    public boolean deleteByUrl(String url){
        int count = 0;
        try {
            if (openDatabase() != null) {
                count = openDatabase().delete("downloadInfo", "url=?",
                        new String[]{url});
            }else{
                count = 0;
            }
            if(count >0){
                LogUtil.e(getClass().getSimpleName(),"下载信息被删除从Disk");
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        return count > 0?true:false;

    }

    /**
     * Upserts by url: it updates the matching row and inserts a new one only when the update
     * touched no rows.
     */
    public void saveDownloadInfo(DownloadInfo downloadInfo){
        SQLiteDatabase sdb = openDatabase();
        if(sdb != null){
            try {
                ContentValues value = new ContentValues();
                String url = downloadInfo.getUrl();
                value.put("appId",downloadInfo.getAppId());
                value.put("packgeName",downloadInfo.getPackageName());
                value.put("state",downloadInfo.getState());
                value.put("isCover",downloadInfo.isCover());
                value.put("isInstall",downloadInfo.isInstall());
                value.put("url",downloadInfo.getUrl());
                value.put("fileName",downloadInfo.getFileName());
                value.put("apkName",downloadInfo.getApkName());
                value.put("targetPath",downloadInfo.getTargetPath());
                value.put("targetFolder",downloadInfo.getTargetFolder());
                value.put("downloadLength",downloadInfo.getDownloadLength());
                value.put("totalLength",downloadInfo.getTotalLength());
                // For example, a url already stored makes update return 1 and no insert happens; a
                // new url returns 0 and a row is inserted.
                int count = sdb.update("downloadInfo", value, "url=?", new String[]{url});
                if(count == 0){
                    sdb.insert("downloadInfo", null, value);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
