/*
 * Retrofit interface for the version service: a form POST that returns version info, and a GET to
 * any given URL that returns the raw body.
 */
package com.cysaria.health.common.retrofit.api;

import com.cysaria.health.common.retrofit.response.VersionResponse;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * 版本提供Api service
 */
public interface VersionApiService {
    String BASE_URL = "http://version.example:8208/";

    /**
     * The relative path is resolved against the base URL the service was built with.
     */
    @POST("version/sync/check.json")
    Observable<VersionResponse> getVersion(@Body RequestBody requestBody);

    @GET
    Observable<byte[]> downloadVersion(@Url String downloadUrl);
}
