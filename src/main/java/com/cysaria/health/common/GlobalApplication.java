/*
 * Holds the process-wide application object. onCreate stores the instance in a static field,
 * prepares the bundled health database and the user database, and then loads the current user by
 * the last saved username. getCurrentUser and setCurrentUser reload that user whenever no usable
 * user is held. reLogin and updateVersion send local broadcasts that are throttled through the one
 * shared mFailedTime, and cleanFailedCount resets that time to 0.
 */
package com.cysaria.health.common;

import android.app.Application;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.cysaria.health.common.db.health.HealthDBCopyUtil;
import com.cysaria.health.common.db.health.HealthDBOpenHelper;
import com.cysaria.health.common.db.user.UserDBManager;
import com.cysaria.health.common.entity.user.User;
import com.cysaria.health.common.utils.Constants;
import com.cysaria.health.common.utils.ToastUtil;
import com.cysaria.health.common.utils.UserInfoHelper;

public abstract class GlobalApplication extends Application {
  /**
   * Time in milliseconds of the last reLogin or updateVersion call. Both methods read and
   * overwrite it, so a call to one also holds back the other, and 0 lets the next call broadcast.
   */
  private long mFailedTime;
  /**
   * 全局上下文对象
   */
  protected static GlobalApplication sInstance;

  private LocalBroadcastManager mLocalBroadcastManager;

  /** 当前用户信息 */
  private User mUser;

  @Override
  public void onCreate() {
    super.onCreate();
    sInstance = this;
    ToastUtil.install(this);
    HealthDBCopyUtil.copyAssetsDB(this, HealthDBOpenHelper.DB_VERSION);
    // Must run before initCurrentUser, which looks the user up through UserDBManager.
    UserDBManager.getInstance().install(this);
    initCurrentUser();
  }

  public static GlobalApplication getInstance() {
    return sInstance;
  }

  private void initCurrentUser() {
    mUser = UserDBManager.getInstance().getUserByName(UserInfoHelper.getLastUsername());
  }

  /**
   * 获取当前用户信息
   */
  public User getCurrentUser() {
    // A user without a userId counts as missing, so it is looked up again by the last username.
    if (mUser == null || TextUtils.isEmpty(mUser.getUserId())) {
      initCurrentUser();
    }
    return mUser;
  }

  protected void setCurrentUser(User user) {
    if (user == null) {
      initCurrentUser();
    } else {
      mUser = user;
    }
  }

  public LocalBroadcastManager getLocalBroadcastManager() {
    if (mLocalBroadcastManager == null) {
      mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
    }
    return mLocalBroadcastManager;
  }

  public void cleanFailedCount() {
    mFailedTime = 0;
  }

  public void reLogin() {
    long currentTimeMillis = System.currentTimeMillis();
    // Example: calls at 10000 ms and 12000 ms send one broadcast. The second call still moves
    // mFailedTime to 12000, so a third call at 14000 ms is held back too.
    if (currentTimeMillis - mFailedTime > 3000) { //防止多次接收重登广播
      getLocalBroadcastManager().sendBroadcast(new Intent(Constants.ACTION_RE_LOGIN));
    }
    mFailedTime = currentTimeMillis;
  }

  public void updateVersion() {
    long currentTimeMillis = System.currentTimeMillis();
    // The window here is 20 s, measured from the last call of either method.
    if (currentTimeMillis - mFailedTime > 20 * 1000) { //每条消息 只执行一次， 20S 不相应则过
      getLocalBroadcastManager().sendBroadcast(new Intent(Constants.ACTION_UPDATE_VERSION));
    }
    mFailedTime = currentTimeMillis;
  }

  public abstract void restartApp();
}
