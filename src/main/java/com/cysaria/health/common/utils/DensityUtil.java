/*
 * Returns the screen height in pixels, read from the context's display metrics.
 */
package com.cysaria.health.common.utils;

import android.content.Context;

/**
 * 屏幕尺寸工具
 */
public class DensityUtil {

    /**
     * 屏幕高度(px)
     */
    public static int getScreenH(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
