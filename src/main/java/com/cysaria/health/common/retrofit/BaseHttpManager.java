/*
 * Base class that lazily builds one OkHttpClient per manager instance, with a 15 s connect timeout
 * and 60 s read and write timeouts.
 */
package com.cysaria.health.common.retrofit;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Http 管理基类, 提供各 ApiManager 共用的 OkHttpClient
 */
public class BaseHttpManager {

    private static final long CONNECT_TIMEOUT_SECONDS = 15;
    /** 版本下载也使用该 client, 读写超时放宽 */
    private static final long READ_WRITE_TIMEOUT_SECONDS = 60;

    private OkHttpClient mHttpClient;

    /**
     * 获取 OkHttpClient, 首次调用时创建
     */
    public synchronized OkHttpClient getHttpClient() {
        // Because the method is synchronized, concurrent first calls on the same instance share
        // one client; each separate subclass instance builds its own.
        if (mHttpClient == null) {
            mHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .readTimeout(READ_WRITE_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .writeTimeout(READ_WRITE_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .build();
        }
        return mHttpClient;
    }
}
