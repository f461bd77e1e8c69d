/*
 * Opens the SDK's SQLite database, named by UserDao.DB_NAME, at schema version 1, and creates its
 * two tables. One holds user rows and the other download records. SQLiteOpenHelper creates them on
 * the first getWritableDatabase or getReadableDatabase call.
 */
package com.zenvono.pay.engine;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The SDK database: the users of this device (UserDao) and the game downloads (DownloadInfoDao). */
public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on devices that already have the
     * database.
     */
    private static final int VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, UserDao.DB_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS user (_id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT, name TEXT,"
                + " sid TEXT, token TEXT, mobile TEXT, logintime INTEGER, status INTEGER, online INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS downloadInfo (_id INTEGER PRIMARY KEY AUTOINCREMENT, appId TEXT,"
                + " packgeName TEXT, state INTEGER, isCover INTEGER, isInstall INTEGER, url TEXT, fileName TEXT,"
                + " apkName TEXT, targetPath TEXT, targetFolder TEXT, downloadLength INTEGER, totalLength INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Re-running the CREATE TABLE IF NOT EXISTS statements only adds tables that are missing;
        // existing tables keep their columns and rows.
        onCreate(db);
    }
}
