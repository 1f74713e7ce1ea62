/*
 * Reports through ConnectivityManager whether the active network is connected and whether it is
 * Wi-Fi.
 */
package com.cysaria.health.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cysaria.health.common.GlobalApplication;

/**
 * 网络状态工具
 */
public class NetworkUtil {

    /**
     * 网络是否已连接(使用应用上下文)
     */
    public static boolean isNetWorkConnected() {
        // Uses the application instance instead of a caller's context, so callers need no context
        // of their own.
        NetworkInfo networkInfo = getActiveNetworkInfo(GlobalApplication.getInstance());
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * 当前连接的是否为 Wi-Fi
     */
    public static boolean isWifi(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        return networkInfo != null && networkInfo.isConnected()
                && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Returns null when the connectivity service is unavailable or no network is active. Both
     * public methods treat null as not connected.
     */
    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
    }
}
