/*
 * Immutable snapshot of one crash: the formatted time, app version, device model, OS version and
 * stack trace, all stored as strings.
 */
package com.cysaria.health.common.entity;

/**
 * 崩溃信息
 */
public class CrashInfo {

    /** 崩溃时间 yyyy-MM-dd HH:mm:ss */
    private String crashTime;
    /** 应用版本名 */
    private String versionName;
    /** 设备型号 */
    private String deviceModel;
    /** 系统版本 */
    private String osVersion;
    /** 异常堆栈 */
    private String stackTrace;

    public CrashInfo(String crashTime, String versionName, String deviceModel, String osVersion, String stackTrace) {
        this.crashTime = crashTime;
        this.versionName = versionName;
        this.deviceModel = deviceModel;
        this.osVersion = osVersion;
        this.stackTrace = stackTrace;
    }

    public String getCrashTime() {
        return crashTime;
    }

    public String getStackTrace() {
        return stackTrace;
    }

    @Override
    public String toString() {
        // Builds the text written to the crash log: one labelled line per field, a blank line,
        // then the raw stack trace. A null field prints as "null".
        return "崩溃时间: " + crashTime + "\n"
                + "应用版本: " + versionName + "\n"
                + "设备型号: " + deviceModel + "\n"
                + "系统版本: " + osVersion + "\n\n"
                + stackTrace;
    }
}
