/*
 * Process-wide singleton that opens the pre-copied health.db at DB_VERSION without ever defining
 * or changing its schema.
 */
package com.cysaria.health.common.db.health;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 健康基础数据库(地域、实验室)的OpenHelper。数据库文件由 HealthDBCopyUtil 从 assets 预先拷贝,
 * 这里只负责打开, 不建表也不删表。
 */
public class HealthDBOpenHelper extends SQLiteOpenHelper {

    /** assets 中与 databases 目录下的数据库文件名 */
    public static final String DB_NAME = "health.db";
    /** 预置数据库的版本(PRAGMA user_version) */
    public static final int DB_VERSION = 1;

    /**
     * Built once from the application context, so the singleton keeps no reference to an Activity.
     */
    private static HealthDBOpenHelper sInstance;

    private HealthDBOpenHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static synchronized HealthDBOpenHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new HealthDBOpenHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * If the file is missing at first open, SQLiteOpenHelper creates an empty database and this
     * empty onCreate leaves it without tables.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // 表和数据来自 assets 中的预置数据库
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 新版本由 HealthDBCopyUtil 重新拷贝整个数据库文件
    }
}
