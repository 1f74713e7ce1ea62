/*
 * Retrofit converter that hands back the response body as a stream instead of reading it all into
 * memory first.
 */
package com.cysaria.health.common.retrofit.converter.stream;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.ResponseBody;

import retrofit2.Converter;

/**
 * 将数据转成二进制流的转换器
 */
public class InputStreamResponseBodyConverter implements Converter<ResponseBody, InputStream> {

    @Override
    public InputStream convert(ResponseBody value) throws IOException {
        // 关闭返回的流即关闭响应体，由调用方负责
        return value.byteStream();
    }
}
