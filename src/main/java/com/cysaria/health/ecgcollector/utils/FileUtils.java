/*
 * Copies one file byte for byte to a destination path, creating missing parent directories first
 * and truncating any existing destination file.
 */
package com.cysaria.health.ecgcollector.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件操作
 */
public class FileUtils {

    /**
     * 拷贝文件, 目标目录不存在时先创建, 已存在的目标文件被覆盖
     */
    public static void copy(String srcPath, String destPath) throws IOException {
        File destFile = new File(destPath);
        File parent = destFile.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // The outer finally closes the input even when opening the output throws, and the inner
        // finally closes the output even when a read or write throws.
        InputStream in = new FileInputStream(srcPath);
        try {
            OutputStream out = new FileOutputStream(destFile);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                out.flush();
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
