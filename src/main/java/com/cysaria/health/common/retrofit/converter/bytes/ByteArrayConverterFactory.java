/*
 * Retrofit converter factory that answers only for byte[] response types. Its converter reads the
 * entire response body into memory.
 */
package com.cysaria.health.common.retrofit.converter.bytes;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * 将响应体转成 byte[] 的转换器工厂(用于下载安装包)
 */
public class ByteArrayConverterFactory extends Converter.Factory {

    public static ByteArrayConverterFactory create() {
        return new ByteArrayConverterFactory();
    }

    private ByteArrayConverterFactory() {
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        if (type == byte[].class) {
            return new ByteArrayResponseBodyConverter();
        }
        // Returning null tells Retrofit this factory does not handle the type, so Retrofit tries
        // the next registered factory.
        return null;
    }

    /**
     * 读出整个响应体并关闭
     */
    static final class ByteArrayResponseBodyConverter implements Converter<ResponseBody, byte[]> {
        @Override
        public byte[] convert(ResponseBody value) throws IOException {
            try {
                return value.bytes();
            } finally {
                // Closing in finally releases the connection even when reading throws.
                value.close();
            }
        }
    }
}
