/*
 * Turns possibly-null values into usable defaults: a null or empty string becomes "" or a given
 * default, null boxed numbers become zero, and a null Boolean becomes false.
 */
package com.cysaria.health.common.utils;

import android.text.TextUtils;

public class OptUtil {
    public static String optString (String value) {
        return optString(value, "");
    }

    public static String optString (String value, String defaultValue) {
        return TextUtils.isEmpty(value) ? defaultValue : value;
    }

    public static int optInteger (Integer value) {
        return value == null ? 0 : value;
    }

    public static float optFloat (Float value) {
        return value == null ? 0f : value;
    }

    public static long optLong (Long value) {
        return value == null ? 0L : value;
    }

    public static boolean optBoolean (Boolean value) {
        return value == null ? false : value;
    }
}
