/*
 * Stand-in for com.uuzuche.lib_zxing.activity.ZXingLibrary of lib_zxing (a QR-scan library built
 * on zxing, not served by any registry). Own code written from the callers (App, and
 * ScanQRCodeActivity through CodeUtils).
 */
package com.uuzuche.lib_zxing.activity;

import android.content.Context;
import android.util.DisplayMetrics;

public class ZXingLibrary {

    /** Longer side of the screen in pixels, 0 until initDisplayOpinion has run. */
    static int sScreenLongSidePx;

    /**
     * Records the screen size. A camera frame is never larger than the screen, so CodeUtils scales
     * images it reads down to this size before decoding.
     */
    public static void initDisplayOpinion(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        sScreenLongSidePx = Math.max(dm.widthPixels, dm.heightPixels);
    }
}
