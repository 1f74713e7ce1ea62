/*
 * Builds the path of the Camera folder under the public DCIM directory. The path ends in a
 * separator so a file name can be appended directly, and the folder itself is not created.
 */
package com.cysaria.health.common.utils.storage;

import android.os.Environment;

import java.io.File;

/**
 * 存储路径工具
 */
public class StorageUtil {

    /**
     * 系统相册目录(DCIM/Camera), 以分隔符结尾
     */
    public static String getSystemImagePath() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        return dir.getAbsolutePath() + File.separator;
    }
}
