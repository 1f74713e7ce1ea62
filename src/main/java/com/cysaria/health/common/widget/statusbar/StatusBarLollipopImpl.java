/*
 * Sets the status bar color directly through the window API on Lollipop and later. On Marshmallow
 * and later it also switches the status bar icons to dark when the color is light, so they stay
 * readable.
 */
package com.cysaria.health.common.widget.statusbar;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 5.0 及以上直接设置状态栏颜色; 6.0 及以上浅色背景时使用深色状态栏图标
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class StatusBarLollipopImpl implements IStatusBar {

    @Override
    public void setStatusBarColor(Window window, int statusBarColor) {
        // The window draws its own system bar background only when the translucent flag is cleared
        // and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(statusBarColor);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = window.getDecorView();
            // Edits the existing flags so only the light-status-bar bit changes and other UI
            // visibility bits are kept.
            int flags = decorView.getSystemUiVisibility();
            if (isLightColor(statusBarColor)) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decorView.setSystemUiVisibility(flags);
        }
    }

    private static boolean isLightColor(int color) {
        // Weighted brightness from 0 to 1: pure green gives 0.587, which counts as light, while
        // pure blue gives 0.114, dark.
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return luminance > 0.5;
    }
}
