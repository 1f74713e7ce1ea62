/*
 * Picks a cache directory, and creates files together with any missing parent directories.
 */
package com.cysaria.health.common.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * 文件工具
 */
public class FileUtil {

    /**
     * 缓存目录: 外部存储可用时为外部缓存目录(其他应用如安装器可读), 否则为内部缓存目录
     */
    public static File getDiskCacheDir(Context context) {
        File cacheDir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            cacheDir = context.getExternalCacheDir();
        }
        // getExternalCacheDir can return null even when storage is mounted, so the internal cache
        // covers both cases.
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }
        return cacheDir;
    }

    /**
     * 创建文件(包括上级目录), 已存在时直接返回
     *
     * @return 文件, 创建失败时为 null
     */
    public static File createFile(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            return file;
        }
        // Any existing path, whether file or directory, has already been returned above. A parent
        // directory that cannot be created yields null.
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return null;
        }
        try {
            // createNewFile returns false if the file appeared in the meantime, so exists() still
            // counts that case as success.
            return file.createNewFile() || file.exists() ? file : null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
