/*
 * Builds Retrofit API services that share the inherited HTTP client and a Gson set up with custom
 * Integer, int, Double and double adapters, and helps fill OkHttp form bodies. Subclasses call
 * createApiService for RxJava2 Observable interfaces or createSimpleApiService for plain Retrofit
 * calls, then use checkValue to add form fields, where an empty value is still sent only when the
 * field is necessary.
 */
package com.cysaria.health.common.retrofit;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.cysaria.health.common.libs.gson.DoubleDefaultAdapter;
import com.cysaria.health.common.libs.gson.IntegerDefaultAdapter;

import okhttp3.FormBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit API 管理类，为不同的Model构建 ApiService
 */
public abstract class BaseApiManager extends BaseHttpManager {


    /**
     * 创建 Api Service
     */
    protected <T> T createApiService(Class<T> serviceClass, String baseUrl) {
        // A new Retrofit instance and a new Gson are built on every call, so each service keeps
        // the base URL it was created with.
        return new Retrofit.Builder().
                baseUrl(baseUrl).
                client(getHttpClient()).
                addConverterFactory(GsonConverterFactory.create(getDefaultValueGson())).
                addCallAdapterFactory(RxJava2CallAdapterFactory.create()).
                build().
                create(serviceClass);
    }

    /**
     * 创建 Api Service(简单解析器无RxJava)
     */
    protected <T> T createSimpleApiService(Class<T> serviceClass, String baseUrl) {
        // Without a call adapter factory, the service methods can only return Retrofit's default
        // Call types, not Observables.
        return new Retrofit.Builder().
                baseUrl(baseUrl).
                client(getHttpClient()).
                addConverterFactory(GsonConverterFactory.create(getDefaultValueGson())).
                build().
                create(serviceClass);
    }

    /**
     * 填充数据
     */
    protected void checkValue(FormBody.Builder builder, String key, String value) {
        // Fields added this way are always sent, even when the value is null or empty.
        checkValue(builder, key, value, true);
    }

    /**
     * 填充数据
     */
    protected void checkValue(FormBody.Builder builder, String key, String value, boolean necessary) {
        // TextUtils.isEmpty treats null and "" alike, so a null value becomes "" here.
        if (TextUtils.isEmpty(value)) {
            value = "";
        }
        // Example: value null with necessary false adds nothing; with necessary true it adds the
        // key with an empty value.
        if (!TextUtils.isEmpty(value) || necessary) {
            builder.add(key, value);
        }
    }

    /**
     * The same adapter type is registered for both the boxed and primitive forms, so fields
     * declared either way use it.
     */
    private Gson getDefaultValueGson() {
        return new GsonBuilder().
                registerTypeAdapter(Integer.class, new IntegerDefaultAdapter()).
                registerTypeAdapter(int.class, new IntegerDefaultAdapter()).
                registerTypeAdapter(Double.class, new DoubleDefaultAdapter()).
                registerTypeAdapter(double.class, new DoubleDefaultAdapter()).
                create();
    }
}
