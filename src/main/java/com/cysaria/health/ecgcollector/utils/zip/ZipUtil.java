/*
 * Writes a zip archive at dest from a single file or from a directory tree. zip opens the output
 * stream and chooses the top-level entries. addEntry then recurses through directories and names
 * each entry by its path relative to src, with '/' as the separator.
 */
package com.cysaria.health.ecgcollector.utils.zip;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 压缩工具
 */
public class ZipUtil {

    /**
     * 把 src 压缩为 dest.
     * src 是文件时压缩包里只有这个文件; src 是目录时压缩包里是目录下的所有文件(含子目录),
     * 路径相对于 src.
     */
    public static void zip(String src, String dest) throws IOException {
        File srcFile = new File(src);
        ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(dest));
        try {
            if (srcFile.isDirectory()) {
                // The src directory gets no entry of its own, and each child becomes a top-level
                // entry, so src/a/b.txt is stored as a/b.txt.
                File[] children = srcFile.listFiles();
                if (children != null) {
                    for (File child : children) {
                        addEntry(zos, child, child.getName());
                    }
                }
            } else {
                addEntry(zos, srcFile, srcFile.getName());
            }
            zos.finish();
        } finally {
            zos.close();
        }
    }

    private static void addEntry(ZipOutputStream zos, File file, String entryName) throws IOException {
        if (file.isDirectory()) {
            // A trailing '/' marks a directory entry, which keeps empty directories in the
            // archive.
            zos.putNextEntry(new ZipEntry(entryName + "/"));
            zos.closeEntry();
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    addEntry(zos, child, entryName + "/" + child.getName());
                }
            }
        } else {
            // The file's bytes are streamed in 8 KB chunks into the entry opened here, and
            // closeEntry ends it before the next entry starts.
            zos.putNextEntry(new ZipEntry(entryName));
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    zos.write(buffer, 0, len);
                }
            } finally {
                in.close();
            }
            zos.closeEntry();
        }
    }
}
