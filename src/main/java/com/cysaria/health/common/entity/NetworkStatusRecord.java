/*
 * Plain mutable holder for a call-failure count, login and network flags and a login time, with
 * only getters and setters.
 */
package com.cysaria.health.common.entity;

/**
 * 记录调用失败次数、网络是否可用、登录是否成功以及登录时间
 */

public class NetworkStatusRecord {
    /**
     * Starts at 0; the setter replaces the value, so callers that count failures must read, add
     * and set it back.
     */
    private int callFailureCount;
    private boolean isLoginSuccess;
    private boolean isNetworkAvailable;
    private long timeOfLogin;

    public int getCallFailureCount() {
        return callFailureCount;
    }

    public void setCallFailureCount(int callFailureCount) {
        this.callFailureCount = callFailureCount;
    }

    public boolean isLoginSuccess() {
        return isLoginSuccess;
    }

    public void setLoginSuccess(boolean loginSuccess) {
        isLoginSuccess = loginSuccess;
    }

    public boolean isNetworkAvailable() {
        return isNetworkAvailable;
    }

    public void setNetworkAvailable(boolean networkAvailable) {
        isNetworkAvailable = networkAvailable;
    }

    public long getTimeOfLogin() {
        return timeOfLogin;
    }

    public void setTimeOfLogin(long timeOfLogin) {
        this.timeOfLogin = timeOfLogin;
    }
}
