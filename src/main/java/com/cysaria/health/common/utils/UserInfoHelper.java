/*
 * Saves per-user login and app preferences in one private SharedPreferences file taken from the
 * application instance, with each getter and setter pair reading or writing a single key. The
 * remember-password and first-use keys are a fixed prefix plus the user name or account id. The
 * default remote hospital key is the user name plus a suffix, so each account keeps its own
 * values. Writes use apply(), which updates memory at once and disk in the background, so a getter
 * called right after a setter already sees the new value. Missing entries read as "" for strings
 * and false for flags.
 */
package com.cysaria.health.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.cysaria.health.common.GlobalApplication;

/** 记录用户信息的帮助类 */
public class UserInfoHelper {
  private static final String PREF_NAME = Constants.SP_NAME_USER;

  public static String getLastUsername() {
    SharedPreferences sp = GlobalApplication.getInstance().getSharedPreferences(
            PREF_NAME, Context.MODE_PRIVATE);
    return sp.getString(Constants.SP_KEY_USERNAME, "");
  }

  public static void saveLastUsername(String username) {
    // A null username is skipped, so the previously saved name stays in place.
    if (username != null) {
      SharedPreferences sp = GlobalApplication.getInstance().getSharedPreferences(
              PREF_NAME, Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = sp.edit();
      editor.putString(Constants.SP_KEY_USERNAME, username);
      editor.apply();
    }
  }

  /**
   * 用户是否记住密码，true代表记住密码
   */
  public static boolean isUserChooseRememberPassword(String userName) {
    SharedPreferences sharedPreferences = GlobalApplication.getInstance().getSharedPreferences(PREF_NAME,
            Context.MODE_PRIVATE);
    // The key is built by string concatenation: "alice" reads "password_remember_alice", and a
    // null name reads "password_remember_null".
    return sharedPreferences.getBoolean("password_remember_" + userName, false);
  }

  /**
   * 设置用户是否选择记住密码
   */
  public static void setUserChooseRememberPassword(String userName, boolean isRemember) {
    SharedPreferences sharedPreferences = GlobalApplication.getInstance().getSharedPreferences(PREF_NAME,
            Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putBoolean("password_remember_" + userName, isRemember);
    editor.apply();
  }

  /**
   * 医院是否应用是第一次启动，true代表是第一次启动
   */
  public static boolean isHospitalFirstUseApp(String accountId) {
    SharedPreferences sharedPreferences = GlobalApplication.getInstance().getSharedPreferences(PREF_NAME,
            Context.MODE_PRIVATE);
    // Defaults to false, so an account that was never set reads as not being on its first launch.
    return sharedPreferences.getBoolean("first_use_app_" + accountId, false);
  }

  /**
   * 设置医院是否第一次启动应用
   */
  public static void setIsHospitalFirstUseApp(String accountId, boolean isFirstUse) {
    SharedPreferences sharedPreferences = GlobalApplication.getInstance().getSharedPreferences(PREF_NAME,
            Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putBoolean("first_use_app_" + accountId, isFirstUse);
    editor.apply();
  }

  public static String getDefaultRemoteHospital(String username) {
    SharedPreferences sharedPreferences = GlobalApplication.getInstance().getSharedPreferences(PREF_NAME,
            Context.MODE_PRIVATE);
    // For example, user "alice" reads the key "alice_default_remote_hospital".
    return sharedPreferences.getString(username + "_default_remote_hospital", "");
  }

  public static void setDefaultRemoteHospital(String username, String remoteHospitalId) {
    SharedPreferences sharedPreferences = GlobalApplication.getInstance().getSharedPreferences(PREF_NAME,
            Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putString(username + "_default_remote_hospital", remoteHospitalId);
    editor.apply();
  }
}
