/*
 * Exposes native methods from the "secret_lib" library, which is loaded when the class
 * initialises. Every method is static synchronized, so calls run one at a time under the class
 * lock.
 */
package com.cysaria.health.common.utils;

public class SecretLib {
    static {
        System.loadLibrary("secret_lib");
    }

    /**
     * 普通秘钥
     */
    public static synchronized native String getNormalSecretKey(Object o);

    /**
     * 微信秘钥
     */
    public static synchronized native String getWechatSecretKey(Object o);

    /**
     * 高级别秘钥
     */
    public static synchronized native String getHighLevelSecretKey(Object o);

    /**
     * 错误码
     */
    public static synchronized native String getErrorCode(Object o);

    /**
     * 加盐MD5
     */
    public static synchronized native String md5WithSalt(Object o, String msg);
}
