package com.cysaria.health.common.db.health;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 把 assets 中预置的健康基础数据库拷贝到应用的 databases 目录
 */
public class HealthDBCopyUtil {

    private static final String TAG = "HealthDBCopyUtil";

    /**
     * 数据库文件不存在, 或已有文件的版本(user_version)与 version 不同时, 从 assets 重新拷贝
     *
     * @param context 上下文
     * @param version 预置数据库的版本
     */
    public static void copyAssetsDB(Context context, int version) {
        File dbFile = context.getDatabasePath(HealthDBOpenHelper.DB_NAME);
        // getDBVersion returns -1 for a file that cannot be opened, which forces a fresh copy
        // unless -1 is the version asked for.
        if (dbFile.exists() && getDBVersion(dbFile) == version) {
            return;
        }
        File parent = dbFile.getParentFile();
        // Created on demand, since the databases directory may not exist yet on a fresh install.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getAssets().open(HealthDBOpenHelper.DB_NAME);
            // FileOutputStream truncates an older file, so the asset replaces it instead of being
            // appended to it.
            out = new FileOutputStream(dbFile);
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
            out.flush();
        } catch (IOException e) {
            Log.e(TAG, "copy " + HealthDBOpenHelper.DB_NAME + " failed", e);
            // A partial copy is removed, so the next call finds no file and copies again instead
            // of opening a truncated database.
            dbFile.delete();
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    private static int getDBVersion(File dbFile) {
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);
            return db.getVersion();
        } catch (Exception e) {
            return -1;
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
