/*
 * Reads and writes the flag for whether a version download is in progress, kept in the private
 * "common" preferences file of the application instance. The flag reads false until it is first
 * set.
 */
package com.cysaria.health.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.cysaria.health.common.GlobalApplication;

public class SPUtils {

    public static boolean isVersionDownloading () {
        SharedPreferences sharedPreferences = GlobalApplication.getInstance().getSharedPreferences(Constants.SP_NAME_COMMON,
                Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(Constants.SP_KEY_IS_VERSION_DOWNLOADING, false);
    }

    public static void setVersionDownloading (boolean isDownloading) {
        SharedPreferences sharedPreferences = GlobalApplication.getInstance().getSharedPreferences(Constants.SP_NAME_COMMON,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(Constants.SP_KEY_IS_VERSION_DOWNLOADING, isDownloading);
        // apply writes to disk asynchronously, but the new value is visible to
        // isVersionDownloading at once.
        editor.apply();
    }
}
