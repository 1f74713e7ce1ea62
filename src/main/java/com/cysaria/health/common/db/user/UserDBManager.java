/*
 * Stores and looks up User records in a local user.db through greenDAO, using a lazily created
 * singleton. install must run before updateUser or getUserByName, because both use the helper it
 * creates. recycle closes that helper and sets it to null, so install is needed again afterwards.
 * Each call opens a database, wraps it in a new DaoMaster and session, and closes it before
 * returning.
 */
package com.cysaria.health.common.db.user;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.cysaria.health.common.db.DaoMaster;
import com.cysaria.health.common.db.UserDao;
import com.cysaria.health.common.entity.user.User;

/**
 * 本地数据管理类
 */
public class UserDBManager {
    private static UserDBManager sInstance;
    private UserDBOpenHelper mDBOpenHelper;

    private UserDBManager() {
    }

    public static UserDBManager getInstance() {

        if (sInstance == null) {
            // The second null check inside the lock stops two threads that both saw null from each
            // creating an instance.
            synchronized (UserDBManager.class) {

                if (sInstance == null) {
                    sInstance = new UserDBManager();
                }
            }
        }

        return sInstance;
    }

    /**
     * 初始化数据库
     */
    public void install(Context applicationContext) {

        mDBOpenHelper = new UserDBOpenHelper(applicationContext, "user.db", null);
    }

    /**
     * 更新用户资料
     */
    public boolean updateUser(User user) {
        SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        UserDao userDao = daoMaster.newSession().getUserDao();

        // A returned row id of -1 is reported as false; any other id counts as success.
        long rowID = userDao.insertOrReplace(user);
        db.close();

        return (rowID != -1);
    }


    /**
     * 根据用户名查询本地已存储的User
     */
    public User getUserByName(String userName) {

        SQLiteDatabase db = mDBOpenHelper.getReadableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        UserDao userDao = daoMaster.newSession().getUserDao();
        User user = userDao.queryBuilder().where(UserDao.Properties.UserName.eq(userName)).unique();

        db.close();

        return user;
    }


    public void recycle() {
        mDBOpenHelper.close();
        mDBOpenHelper = null;
    }
}
