package com.cysaria.health.common.widget.statusbar;

import android.view.Window;

/**
 * Interface for status bar, clients can use it to set the status bar color.
 */
interface IStatusBar {

    /**
     * Implementations apply statusBarColor to the status bar of the given window.
     */
    void setStatusBarColor(Window window, int statusBarColor);

}
