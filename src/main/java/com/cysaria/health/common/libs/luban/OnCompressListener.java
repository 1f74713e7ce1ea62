package com.cysaria.health.common.libs.luban;

import java.io.File;

/**
 * 图片压缩监听
 */

public interface OnCompressListener {
    /**
     * 压缩前调用
     */
    void onStart();

    /**
     * 压缩后调用
     */
    void onSuccess(File file);

    /**
     * 当压缩过去出现问题时调用
     */
    void onError(Throwable e);
}
