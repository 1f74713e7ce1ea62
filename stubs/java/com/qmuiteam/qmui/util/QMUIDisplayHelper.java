/*
 * Stand-in for com.qmuiteam.qmui.util.QMUIDisplayHelper of QMUI Android 1.x (not served by any
 * registry). Own code written from the callers (RemoteHospitalAdapter, StatisticsActivity).
 */
package com.qmuiteam.qmui.util;

import android.content.Context;

public class QMUIDisplayHelper {

    /** dp to pixels on this screen, rounded. */
    public static int dp2px(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Width of the screen in pixels. */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
