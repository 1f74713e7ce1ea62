/*
 * Builds the directory paths for ECG PDFs, XML waveforms, upload archives, cache data and a second
 * set of PDFs, all under one root chosen when the class is first loaded. It also has helpers that
 * append file extensions and a routine that copies an asset to disk. The path constants depend on
 * App.getInstance() already returning a live instance at that moment.
 */
package com.cysaria.health.ecgcollector.helper;

import android.content.res.AssetManager;

import com.cysaria.health.ecgcollector.app.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 心电数据文件的保存目录与文件命名.
 * 所有目录常量都以分隔符结尾, 调用方直接在后面拼接文件名.
 */
public class DataFileHelper {

    // 根目录: 应用的外部私有目录(无外部存储时用内部目录)
    private static final String ROOT_PATH = getRootPath();

    // 诊断报告PDF
    public static final String ECG_WAVE_PDF_SAVE_PATH = ROOT_PATH + "ecg" + File.separator + "pdf" + File.separator;
    // 心电波形XML
    public static final String ECG_WAVE_XML_SAVE_PATH = ROOT_PATH + "ecg" + File.separator + "xml" + File.separator;
    // 上传用的压缩包
    public static final String ECG_WAVE_ZIP_PATH = ROOT_PATH + "ecg" + File.separator + "zip" + File.separator;
    // 缓存(调试数据等)
    public static final String ECG_WAVE_CACHE_PATH = ROOT_PATH + "ecg" + File.separator + "cache" + File.separator;
    // 宏强兴业采集程序生成的PDF
    public static final String HQXY_PDF_SAVE_PATH = ROOT_PATH + "hqxy" + File.separator + "pdf" + File.separator;

    /**
     * Prefers the app's external files directory. getExternalFilesDir returns null when external
     * storage is not available, so the internal files directory is used then. The trailing
     * separator lets the constants above append subfolder names directly.
     */
    private static String getRootPath() {
        File dir = App.getInstance().getExternalFilesDir(null);
        if (dir == null) {
            dir = App.getInstance().getFilesDir();
        }
        return dir.getAbsolutePath() + File.separator;
    }

    /**
     * These helpers only append an extension, so callers pass a directory constant plus a base
     * name. For example, ECG_WAVE_XML_SAVE_PATH + name passed to getAecgXmlFilePath gives the xml
     * folder path ending in name.aecg.xml.
     */
    public static String getPdfFilePath(String fileNameNoExt) {
        return fileNameNoExt + ".pdf";
    }

    public static String getXmlFilePath(String fileNameNoExt) {
        return fileNameNoExt + ".xml";
    }

    public static String getAecgXmlFilePath(String fileNameNoExt) {
        return fileNameNoExt + ".aecg.xml";
    }

    public static String getZipFilePath(String fileNameNoExt) {
        return fileNameNoExt + ".zip";
    }

    /**
     * 把 assets 中的文件拷贝到 destPath, 目录不存在时先创建.
     * 失败时删除拷贝了一半的文件, 不向外抛出异常.
     */
    public static void copyFromAssets(String assetName, String destPath, AssetManager am) {
        File destFile = new File(destPath);
        File parent = destFile.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = am.open(assetName);
            out = new FileOutputStream(destFile);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
            // The output stream is closed before delete so the partial file is released first.
            // Setting out to null keeps the finally block from closing it a second time.
            closeQuietly(out);
            out = null;
            destFile.delete();
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
