/*
 * Queries the running system and this app: process names, external storage state, the app's
 * version name and code, and whether a package is installed. The lookups go through PackageManager
 * or ActivityManager, some via the application instance and some via a passed Context. Each method
 * returns a fallback on failure instead of throwing.
 */
package com.cysaria.health.common.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.TextUtils;

import com.cysaria.health.common.GlobalApplication;

import java.util.List;
import java.util.Locale;

/**
 * <p/>
 * 类名：SystemUtils <br/>
 * 功能：系统信息
 */
public class SystemUtils {
    /**
     * 根据进程id，获取进程名
     *
     * @param context
     * @param pid     进程id
     * @return
     */
    public static String getProcessName(Context context, int pid) {
        String processName = null;
        // The running processes are scanned for the given pid. The name of the first match is
        // returned, or null if none matches.
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo info : list) {
            try {
                if (info.pid == pid) {
                    processName = info.processName;
                    return processName;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return processName;
    }

    public static boolean isSdcardExist() {
        // Only MEDIA_MOUNTED counts as present, so a card mounted read-only gives false.
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    public static String getAppVersionName() {
        PackageManager manager;
        PackageInfo info;
        // The version name is "" when it is null, empty or the lookup fails.
        String versionName = "";
        try {
            manager = GlobalApplication.getInstance().getPackageManager();
            info = manager.getPackageInfo(GlobalApplication.getInstance().getPackageName(), 0);
            Drawable icon = info.applicationInfo.loadIcon(manager);
            versionName = info.versionName;
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public static int getAppVersionCode(Context context) {
        PackageManager manager;
        PackageInfo info;
        // The version code is 1 when the package lookup fails.
        int appVersionCode = 1;
        try {
            manager = context.getPackageManager();
            info = manager.getPackageInfo(context.getPackageName(), 0);
            Drawable icon = info.applicationInfo.loadIcon(manager);
            appVersionCode = info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appVersionCode;
    }

    public static boolean isAppInstalled(String appPkgName) {
        boolean isInstalled = false;
        // A null or empty name returns false without querying PackageManager.
        if (TextUtils.isEmpty(appPkgName)) {
            return isInstalled;
        }
        PackageManager pm = GlobalApplication.getInstance().getPackageManager();
        List<PackageInfo> pkgList = pm
                .getInstalledPackages(0);
        if (pkgList != null) {
            for (int i = 0; i < pkgList.size(); i++) {
                // Installed names are lower-cased before the comparison but appPkgName is compared
                // as given, so only a lower-case appPkgName can match one that has capitals.
                String pkgName = pkgList.get(i).packageName.toLowerCase(Locale.ENGLISH);
                if (pkgName.equals(appPkgName)) {
                    return true;
                }
            }
        }
        return isInstalled;
    }
}
