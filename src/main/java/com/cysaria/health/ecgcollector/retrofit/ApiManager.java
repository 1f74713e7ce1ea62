/*
 * Process-wide singleton that builds the version-check Retrofit service against a base URL. It
 * fetches the latest version info by posting the app's version name with a fixed product tag, and
 * downloads an update file as raw bytes. The base URL is shared state: resetVersionApiService
 * replaces both the cached service and the URL that every later download uses.
 */
package com.cysaria.health.ecgcollector.retrofit;

import com.cysaria.health.common.retrofit.BaseApiManager;
import com.cysaria.health.common.retrofit.api.VersionApiService;
import com.cysaria.health.common.retrofit.converter.bytes.ByteArrayConverterFactory;
import com.cysaria.health.common.retrofit.response.VersionResponse;
import com.cysaria.health.common.utils.SystemUtils;

import io.reactivex.Observable;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class ApiManager extends BaseApiManager {
    /**
     * Created lazily by getInstance; the private constructor keeps other code from making a second
     * instance.
     */
    private static ApiManager sInstance;
    private VersionApiService mVersionApiService;
    /**
     * Default endpoint until resetVersionApiService replaces it; downloadVersion reads it on every
     * call.
     */
    private String mBaseUrl = "http://version.ecg-service.example:8208/";

    private ApiManager() {
        mVersionApiService = createApiService(VersionApiService.class, mBaseUrl);
    }

    public static ApiManager getInstance() {
        if (sInstance == null) {
            synchronized (ApiManager.class) {
                // The second check inside the lock stops two threads that both saw null from each
                // building an instance.
                if (sInstance == null) {
                    sInstance = new ApiManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * The old service object is dropped, so later getVersion and downloadVersion calls both use
     * the new URL.
     */
    public void resetVersionApiService(String url) {
        mBaseUrl = url;
        mVersionApiService = createApiService(VersionApiService.class, url);
    }

    /**
     * 获取最新版本的版本信息
     *
     * @return
     */
    public Observable<VersionResponse> getVersion() {
        // The body is form-encoded with two fields: the installed version name and a fixed product
        // tag.
        FormBody.Builder builder = new FormBody.Builder();
        checkValue(builder, "versionNumber", SystemUtils.getAppVersionName());
        checkValue(builder, "laboratory", "ANDROID_ECG_COLLECTOR");
        RequestBody body = builder.build();
        return mVersionApiService.getVersion(body);
    }

    /**
     * 下载最新版本
     *
     * @param fileUrl
     * @return
     */
    public Observable<byte[]> downloadVersion(String fileUrl) {
        // A fresh Retrofit is built per download so it can use the byte-array converter, which
        // returns the response body as byte[] instead of a parsed object; it is built with
        // getHttpClient() and the current mBaseUrl.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(mBaseUrl)
                .client(getHttpClient())
                .addConverterFactory(ByteArrayConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        return retrofit.create(VersionApiService.class).downloadVersion(fileUrl);
    }

}
