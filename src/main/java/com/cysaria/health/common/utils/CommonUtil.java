/*
 * Checks by pattern alone whether a string is a mainland-China mobile number.
 */
package com.cysaria.health.common.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * 通用校验工具
 */
public class CommonUtil {

    /** 中国大陆手机号: 1 开头, 第二位 3~9, 共 11 位 */
    private static final Pattern MOBILE_NUMBER = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * 是否为手机号码
     */
    public static boolean isMobileNumber(String mobileNumber) {
        // Null or empty input returns false before the regex runs. A number starting with 12, or
        // one with 10 or 12 digits, fails.
        return !TextUtils.isEmpty(mobileNumber) && MOBILE_NUMBER.matcher(mobileNumber).matches();
    }
}
