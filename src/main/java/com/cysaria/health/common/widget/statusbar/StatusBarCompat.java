/*
 * Chooses a status-bar implementation once, from the SDK level, and forwards color requests to it.
 * On versions below KitKat IMPL stays null and setStatusBarColor does nothing.
 */
package com.cysaria.health.common.widget.statusbar;

import android.app.Activity;
import android.os.Build;

/**
 * 设置状态栏颜色(4.4 及以上)
 */
public class StatusBarCompat {

    /**
     * Final and set only in the static block, so the choice holds for the life of the process.
     */
    private static final IStatusBar IMPL;

    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            IMPL = new StatusBarLollipopImpl();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            IMPL = new StatusBarKitkatImpl();
        } else {
            IMPL = null;
        }
    }

    public static void setStatusBarColor(Activity activity, int statusColor) {
        if (IMPL != null) {
            IMPL.setStatusBarColor(activity.getWindow(), statusColor);
        }
    }
}
