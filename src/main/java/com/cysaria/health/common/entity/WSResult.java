/*
 * Parses a web service reply of the form prefix:code into a success flag and the text after the
 * first colon.
 */
package com.cysaria.health.common.entity;

/**
 * WebService 返回的结果字符串, 形如 "success:&lt;code&gt;" 或 "error:&lt;code&gt;"
 */
public class WSResult {

    private static final String PREFIX_SUCCESS = "success";

    private final boolean success;
    /** 冒号后的内容, 没有时为 "" */
    private final String code;

    private WSResult(boolean success, String code) {
        this.success = success;
        this.code = code;
    }

    /**
     * 解析结果字符串, null 视为失败且 code 为 ""; 没有冒号时整段作为 code
     */
    public static WSResult get(String result) {
        if (result == null) {
            return new WSResult(false, "");
        }
        String text = result.trim();
        // Input is trimmed first and only the first colon splits, so " success:0 " gives success
        // with code "0", and "error:a:b" gives failure with code "a:b".
        int index = text.indexOf(':');
        if (index < 0) {
            return new WSResult(false, text);
        }
        String prefix = text.substring(0, index);
        // The prefix match ignores case, so "SUCCESS:1" succeeds, while any other prefix such as
        // "ok:1" is a failure.
        return new WSResult(PREFIX_SUCCESS.equalsIgnoreCase(prefix), text.substring(index + 1));
    }

    public boolean isSuccess() {
        return success;
    }

    public String getCode() {
        return code;
    }
}
