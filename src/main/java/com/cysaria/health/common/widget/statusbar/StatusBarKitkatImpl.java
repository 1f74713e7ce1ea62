/*
 * Gives KitKat windows a colored status bar by making the system bar translucent and adding a
 * status-bar-high colored view at the top of the decor view. It then asks the first content child
 * to fit system windows so content starts below that view. A tag lets repeated calls find and
 * recolor the same view instead of adding another.
 */
package com.cysaria.health.common.widget.statusbar;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * 4.4 使用透明状态栏, 在 DecorView 顶部放一个状态栏高度的着色 View, 内容区域留出状态栏高度
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
class StatusBarKitkatImpl implements IStatusBar {

    /**
     * Looked up with findViewWithTag, so a second call reuses the existing view and only changes
     * its color.
     */
    private static final String STATUS_BAR_VIEW_TAG = "status_bar_compat_view";

    @Override
    public void setStatusBarColor(Window window, int statusBarColor) {
        // The translucent flag lets the window draw beneath the status bar, which is where the
        // added view sits.
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        ViewGroup decorView = (ViewGroup) window.getDecorView();
        int statusBarHeight = getStatusBarHeight(window.getContext().getResources());
        View statusBarView = decorView.findViewWithTag(STATUS_BAR_VIEW_TAG);
        if (statusBarView == null) {
            statusBarView = new View(window.getContext());
            statusBarView.setTag(STATUS_BAR_VIEW_TAG);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight, Gravity.TOP);
            // Gravity.TOP inside FrameLayout params keeps the view at the top of the decor view.
            decorView.addView(statusBarView, params);
        }
        statusBarView.setBackgroundColor(statusBarColor);

        ViewGroup contentView = (ViewGroup) window.findViewById(Window.ID_ANDROID_CONTENT);
        View contentChild = contentView.getChildAt(0);
        if (contentChild != null) {
            // Fitting system windows pads the content by the status bar height so it is not hidden
            // under the colored view.
            contentChild.setFitsSystemWindows(true);
        }
    }

    private static int getStatusBarHeight(Resources resources) {
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        // When the platform dimension is missing the height is 0 and the colored view is
        // invisible.
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }
}
