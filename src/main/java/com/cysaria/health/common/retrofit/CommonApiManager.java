/*
 * Singleton that reaches the version service: it checks for the latest app version by posting a
 * form, and downloads an update as raw bytes. The version service is built once against
 * VersionApiService.BASE_URL and can be swapped at runtime. Downloads use a separate Retrofit
 * instance with a byte-array converter in place of Gson, built again on each call.
 */
package com.cysaria.health.common.retrofit;

import com.cysaria.health.common.retrofit.api.VersionApiService;
import com.cysaria.health.common.retrofit.converter.bytes.ByteArrayConverterFactory;
import com.cysaria.health.common.retrofit.response.VersionResponse;
import com.cysaria.health.common.utils.SystemUtils;

import io.reactivex.Observable;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * 通用接口管理类
 */
public class CommonApiManager extends BaseApiManager {

    /**
     * Created lazily by getInstance with double-checked locking.
     */
    private static CommonApiManager sInstance;

    private VersionApiService mVersionApiService;

    private CommonApiManager() {
        mVersionApiService = createApiService(VersionApiService.class, VersionApiService.BASE_URL);
    }

    public static CommonApiManager getInstance() {
        if (sInstance == null) {
            synchronized (CommonApiManager.class) {
                if (sInstance == null) {
                    sInstance = new CommonApiManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * 动态设置版本更新的url地址
     */
    public void resetVersionApiService(String versionApiServiceUrl) {
        // Replaces the service, so later getVersion calls use the new base URL; downloadVersion
        // still builds against BASE_URL.
        mVersionApiService = createApiService(VersionApiService.class, versionApiServiceUrl);
    }

    /**
     * 获取最新版本
     *
     * @return VersionResponse
     */
    public Observable<VersionResponse> getVersion() {
        FormBody.Builder builder = new FormBody.Builder();
        // Both fields go through the necessary form of checkValue, so they are sent even when the
        // version name is empty.
        checkValue(builder, "versionNumber", SystemUtils.getAppVersionName());
        checkValue(builder, "laboratory", "ANDROID_HEALTH_DOCTOR");
        RequestBody requestBody = builder.build();
        return mVersionApiService.getVersion(requestBody);

    }

    /**
     * 下载最新版本地址
     *
     * @param downloadUrl 下载地址
     * @return Observable
     */
    public Observable<byte[]> downloadVersion(String downloadUrl) {

        // The @Url parameter sets the request URL: an absolute downloadUrl replaces BASE_URL, and
        // a relative one is resolved against it.
        return new Retrofit.Builder().
                baseUrl(VersionApiService.BASE_URL).
                client(getHttpClient()).
                addConverterFactory(ByteArrayConverterFactory.create()).
                addCallAdapterFactory(RxJava2CallAdapterFactory.create()).
                build().
                create(VersionApiService.class).
                downloadVersion(downloadUrl);
    }
}
