/*
 * Redirects database files to StorageDirs.rootDir on external storage, so a DatabaseHelper built
 * on this wrapper reads and writes its database there instead of the app's private database
 * folder.
 */
package com.zenvono.pay.engine;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.zenvono.lib.utils.LogUtil;
import com.zenvono.pay.utils.StorageDirs;

import java.io.File;
import java.io.IOException;

public class DatabaseContext extends ContextWrapper {


    public DatabaseContext(Context base) {
        super(base);
    }

    /**
     * Creates the root directory and an empty file when they are missing, so name "x.db" maps to
     * rootDir/x.db. Returns null when external storage is not mounted or the file cannot be
     * created.
     */
    @Override
    public File getDatabasePath(String name) {
        /* SD卡是否存在 */
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);

        File result = null;
        if (sdCardExist) {
            if (!StorageDirs.rootDir.exists()) {
                StorageDirs.rootDir.mkdirs();
            }
            String dbPath = StorageDirs.rootDir.getPath()
                    + "/" + name;
            boolean isFileCreateSuccess = false;
            File dbf = new File(dbPath);
            if (!dbf.exists()) {
                try {
                    isFileCreateSuccess = dbf.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                isFileCreateSuccess = true;
            }
            if (isFileCreateSuccess) {
                result = dbf;
            }
        } else {
            LogUtil.e("SD卡管理：", "SD卡不存在，请加载SD卡");
            LogUtil.e("DatabaseContext", "SD卡不存在，请加载SD卡");
        }

        return result;
    }

    /**
     * Both overloads ignore mode, factory and errorHandler, and open whatever file getDatabasePath
     * resolves, so database placement depends entirely on that method.
     */
    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode,
                                               SQLiteDatabase.CursorFactory factory) {
        return SQLiteDatabase.openOrCreateDatabase(
                getDatabasePath(name), null);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode,
                                               SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
        return SQLiteDatabase.openOrCreateDatabase(
                getDatabasePath(name), null);
    }


}
