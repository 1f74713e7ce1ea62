/*
 * Holds the app's shared constants: the server base address and the URLs built from it, broadcast
 * action names with a common prefix, response markers, and preference file and key names. The
 * native library that supplies getSecretKey is loaded when the class initialises.
 */
package com.cysaria.health.common.utils;

public class Constants {

    static {
        // The final String fields are compile-time constants that the compiler inlines, so reading
        // them does not initialise the class. Reading BASE_IP, BASE_URL or ECG_WSDL, or calling
        // getSecretKey, does initialise it and loads the library here.
        System.loadLibrary("SecretKeyLib");
    }

    private static final String ACTION_BASE = "doctor_";

    public static String BASE_IP = "http://www.api-server.example";
    /**
     * These are computed once, when the class initialises, so assigning BASE_IP later leaves
     * BASE_URL and ECG_WSDL unchanged.
     */
    public static String BASE_URL = BASE_IP + ":8207/";
    public static String ECG_WSDL = BASE_URL + "electronical/services/soap/ecg?wsdl";

    // 广播 action
    public static final String ACTION_RE_LOGIN = ACTION_BASE + "re_login";
    public static final String ACTION_UPDATE_VERSION = ACTION_BASE + "update_version";
    public static final String ACTION_LOGOUT = ACTION_BASE + "logout";
    public static final String ACTION_RE_LOGIN_SUCCESS = ACTION_BASE + "re_login_success";

    // request = success 101
    public static final String MSG_SUCCESS = "success:101";
    public static final String MSG_SUCCESS_DATA = "success:";
    public static final String FAILURE_CODE = ":Failure";

    // SharedPreferences key
    // 共有键
    public static final String SP_NAME_COMMON = "common";
    public static final String SP_KEY_FIRST_USE_APP = "first_use_app";
    public static final String SP_KEY_IS_VERSION_DOWNLOADING = "is_version_downloading";

    // 用户信息键
    public static final String SP_NAME_USER = "local_hospital_user";
    public static final String SP_KEY_USERNAME = "account_number";
    public static final String SP_KEY_PASSWORD_REMEMBER = "password_remember";
    public static final String SP_KEY_DEFAULT_REMOTE_HOSPITAL = "default_remote_hospital";


    public static native String getSecretKey();
}
