/*
 * Opens a greenDAO database through DaoMaster.OpenHelper, overriding only the upgrade step.
 */
package com.cysaria.health.ecgcollector.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.database.Database;

/**
 * 心电数据库(每个用户一个, 名为 userId_ecg). 建表交给 DaoMaster.OpenHelper;
 * 升级时只补建缺少的表, 不删除已有数据.
 */
public class ECGDBOpenHelper extends DaoMaster.OpenHelper {

    public ECGDBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        // The true argument creates only tables that do not exist yet; existing tables keep their
        // columns and rows.
        DaoMaster.createAllTables(db, true);
    }
}
