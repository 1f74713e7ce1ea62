package com.cysaria.health.ecgcollector.utils;

import java.util.UUID;

/**
 * 字符串工具
 */
public class StringUtils {

    /**
     * 生成一个不含 "-" 的 UUID, 用作检查的 studyUID (也用作文件名和目录名)
     */
    public static String getMyUUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * null 或长度为 0 时为 true
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
