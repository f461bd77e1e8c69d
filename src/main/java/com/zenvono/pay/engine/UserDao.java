/*
 * Stores logged-in accounts in the user table of a DatabaseHelper on DatabaseContext, with user
 * names encrypted before writing and decrypted on reading. insertUser upserts by uid, then by
 * encrypted name, and then marks every other uid offline. getAllUserInfo returns accounts newest
 * login first. Each method opens its own writable handle and closes it in finally. checkUserDBFile
 * separately copies a bundled asset database into a storage folder when none exists there.
 */
package com.zenvono.pay.engine;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.text.TextUtils;

import com.zenvono.lib.utils.LogUtil;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.utils.CryptoUtils;
import com.zenvono.pay.utils.CommonUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class UserDao {
    /**
     * Serves as both the asset name and the target file name in checkUserDBFile.
     */
    public static final String DB_NAME = "zenvono";
    private Context context;
    private static UserDao instance;
    private static String sdbPath;
    private static DatabaseHelper dbHelper;
    /**
     * Set by removeUser to the name passed in whenever a row was actually deleted.
     */
    private String removedUserName = "";

    public String getRemovedUserName() {
        return removedUserName;
    }

    public void setRemovedUserName(String removedUserName) {
        this.removedUserName = removedUserName;
    }

    private UserDao(Context context) {
        this.context = context;
    }

    /**
     * Singleton on the same pattern as DownloadInfoDao: the context and helper come from the first
     * call only.
     */
    public static UserDao getInstance(Context context) {
        if (instance == null) {
            instance = new UserDao(context);
            DatabaseContext dbContext = new DatabaseContext(context);
            dbHelper = new DatabaseHelper(dbContext);
        }
        return instance;
    }

    private SQLiteDatabase openDatabase() {
        SQLiteDatabase sdb = null;
        try {
            sdb = dbHelper.getWritableDatabase();
        } catch (Exception e) {
            LogUtil.e("UserDao", e);
        }
        return sdb;
    }

    /**
     * Nothing is written when the database cannot be opened or the username is empty. The stored
     * row gets the current time as logintime, so it sorts first in getAllUserInfo, and status and
     * online are set to "1".
     */
    public void insertUser(UserInfo user) {
        SQLiteDatabase sdb = openDatabase();
        if (sdb == null) {
            return;
        }
        if (TextUtils.isEmpty(user.getUsername())) {
            return;

        }
        try {

            ContentValues value = new ContentValues();
            String uName = encryptName(user.username);
            value.put("name", uName);
            value.put("token", user.getToken());
            value.put("logintime", System.currentTimeMillis());
            value.put("status", "1");
            value.put("online", "1");
            value.put("uid", user.getId());
            value.put("mobile",user.getMobile());
            int count = sdb.update("user", value, "uid=?", new String[]{user.getId()});
            if (count == 0) {
                // Falls back to matching the encrypted name, so a row saved under another uid with
                // the same name is overwritten and re-keyed to this user's uid.
                count = sdb.update("user", value, "name=?", new String[]{uName});
            }
            LogUtil.e("UserDao", "更新用户状态" + user.username + "---" + count);
            if (count == 0) {
                sdb.insert("user", null, value);
                LogUtil.e("UserDao", "插入用户" + user.username);
            }
            // Called after the write so that only this uid stays online.
            setOtherUsersOffline(user.getId());
        } catch (Exception e) {
            LogUtil.e("UserDao", e);
        } finally {
            if (sdb != null) {
                sdb.close();
            }
        }
    }

    /**
     * Changes only the token column. An empty uid is skipped, and an unknown uid updates zero
     * rows, which is only logged.
     */
    public void updateToken(String uid, String newToken) {
        SQLiteDatabase sdb = openDatabase();
        if (sdb == null) {
            return;
        }
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        try {
            ContentValues value = new ContentValues();
            value.put("token", newToken);
            int count = sdb.update("user", value, "uid=?", new String[]{uid});
            LogUtil.i("UserDao", "影响的行数:" + count);
        } catch (Exception e) {
            LogUtil.e("UserDao", e);
        } finally {
            if (sdb != null) {
                sdb.close();
            }
        }
    }
    /* 加密用户名 */
    private String encryptName(String userName) {
        return CryptoUtils.encrypt(userName, "anfengpaysdkuser");
    }

    /* 解密用户名 */
    private String decryptName(String userName) {
        return CryptoUtils.decrypt(userName, "anfengpaysdkuser");
    }


    /**
     * 除该用户外，其余用户设为离线
     */
    private void setOtherUsersOffline(String uid) {
        SQLiteDatabase sdb = openDatabase();
        if (sdb == null) {
            return;
        }

        try {
            ContentValues values = new ContentValues();
            values.put("online", "0");
            sdb.update("user", values, "uid<>?", new String[]{uid});
        } catch (SQLException e) {
            LogUtil.e("UserDao", e);
        } finally {
            if (sdb != null) {
                sdb.close();
            }
        }
    }

    /**
     * 移除某个用户的上线态
     */
    public void userOffline(String uid) {
        SQLiteDatabase sdb = openDatabase();
        if (sdb == null) {
            return;
        }

        try {
            if (TextUtils.isEmpty(uid)) {
                return;
            }
            ContentValues values = new ContentValues();
            values.put("online", "0");
            if (sdb != null) {
                sdb.update("user", values, "uid=?", new String[]{uid});
            }
        } catch (SQLException e) {
            LogUtil.e("UserDao", e);
        } finally {
            if (sdb != null) {
                sdb.close();
            }
        }
    }

    /**
     * Rows come ordered by logintime descending. The sid column is decrypted into password only
     * when it is non-empty, and the online column becomes status. With no database or on an error
     * the list is empty, or holds the rows read before the error.
     */
    public List<UserInfo> getAllUserInfo() {
        List<UserInfo> users = new ArrayList<UserInfo>();

        SQLiteDatabase sdb = openDatabase();
        if (sdb != null) {
            Cursor cursor = null;
            try {
                cursor = sdb.query("user", null, null, null, null, null, "logintime  desc");
                if (cursor == null) {
                    return users;
                }
                while (cursor.moveToNext()) {
                    String uid = cursor.getString(cursor.getColumnIndex("uid"));
                    String name = decryptName(cursor.getString(cursor.getColumnIndex("name")));
                    String password = cursor.getString(cursor.getColumnIndex("sid"));
                    String token = cursor.getString(cursor.getColumnIndex("token"));
                    String mobile = cursor.getString(cursor.getColumnIndex("mobile"));
                    int status = cursor.getInt(cursor.getColumnIndex("online"));
                    UserInfo user = new UserInfo(uid, name, token,mobile);
                    if (!TextUtils.isEmpty(password)) {
                        password = decryptName(password);
                        user.password = password;
                    }
                    user.status = status;
                    users.add(user);
                }
            } catch (Exception e) {
                LogUtil.e("UserDao", e);
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (sdb != null) {
                    sdb.close();
                }
            }

        }
        return users;
    }


    /**
     * 删除用户
     *
     * @param uid uid
     */
    public void removeUser(String uid, String userName) {
        SQLiteDatabase sdb = openDatabase();

        try {
            int count = sdb.delete("user", "uid=?", new String[]{uid});
            if (count > 0) {
                LogUtil.i("UserDao", "删除了用户1");
            } else if (count == 0) {
                count = sdb.delete("user", "name=?", new String[]{encryptName(userName)});
                if (count == 0) {
                    LogUtil.i("UserDao", "删除用户失败");
                }else{
                    LogUtil.i("UserDao", "删除了用户2");
                }
            }
            if(count > 0){
                setRemovedUserName(userName);
            }
        } catch (Exception e) {
            LogUtil.e("UserDao", e);
        } finally {
            if (sdb != null) {
                sdb.close();
            }
        }
    }

    /**
     * Uses a zenvono folder on external storage when it is mounted, otherwise the app files
     * directory. mkdir creates only the last folder level.
     */
    public void checkUserDBFile() {
        String storageFolder;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            storageFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/zenvono";
        } else {
            storageFolder = context.getFilesDir().getAbsolutePath();
        }
        File storage = new File(storageFolder);
        if (!storage.exists()) {
            storage.mkdir();
        }
        sdbPath = storageFolder + "/zenvono";
        LogUtil.e("UserDao", "sdbPath:" + sdbPath);
        File databasePath = new File(storage, DB_NAME);
        // The asset is copied only when the file is missing, so an existing database is never
        // overwritten.
        if (databasePath != null && !databasePath.exists()) {
            // 检查数据库是否存在
            InputStream dbStream = null;
            FileOutputStream dbOutputStream = null;
            try {
                dbStream = context.getAssets().open(DB_NAME);
                LogUtil.e("UserDao", "数据库大小" + dbStream.available());
                dbOutputStream = new FileOutputStream(databasePath);
                byte[] b = new byte[1024];
                int len = 0;
                // Copies the asset in 1024-byte chunks until read returns -1.
                while ((len = dbStream.read(b)) != -1) {
                    dbOutputStream.write(b, 0, len);
                }
                LogUtil.e("UserDao", "数据库复制成功");

            } catch (Exception e) {
                LogUtil.e("UserDao", "数据库复制失败");
                // A partially written file is deleted, so the next call sees it missing and tries
                // the copy again.
                if (CommonUtil.deleteFile(databasePath)) {
                    LogUtil.e("UserDao", "数据库删除成功");
                }


            } finally {
                try {
                    if (dbOutputStream != null) {
                        dbOutputStream.close();
                    }
                    if (dbStream != null) {
                        dbStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

        }
    }
}
