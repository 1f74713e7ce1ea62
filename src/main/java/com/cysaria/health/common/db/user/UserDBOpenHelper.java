/*
 * Opens the greenDAO user database: table creation on first open is inherited, and upgrade is
 * overridden so saved rows survive a version bump.
 */
package com.cysaria.health.common.db.user;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.cysaria.health.common.db.DaoMaster;

import org.greenrobot.greendao.database.Database;

/**
 * 用户数据库(user.db)的OpenHelper: 首次创建时建表, 升级时保留已有的用户数据
 */
public class UserDBOpenHelper extends DaoMaster.OpenHelper {

    public UserDBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    /**
     * Existing tables keep their current columns, because createAllTables with ifNotExists only
     * adds tables that are absent.
     */
    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        // 只有一个版本的表结构, 升级时补建缺失的表, 不删除已保存的用户
        DaoMaster.createAllTables(db, true);
    }
}
