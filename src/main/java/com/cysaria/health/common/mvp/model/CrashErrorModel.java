/*
 * Writes a CrashInfo to a log file in the crash folder of the disk cache directory, with
 * CrashInfo.toString as the UTF-8 file body.
 */
package com.cysaria.health.common.mvp.model;

import android.text.TextUtils;

import com.cysaria.health.common.GlobalApplication;
import com.cysaria.health.common.entity.CrashInfo;
import com.cysaria.health.common.mvp.BaseModel;
import com.cysaria.health.common.utils.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * 崩溃信息 model: 把崩溃日志保存到缓存目录下的 crash 文件夹
 */
public class CrashErrorModel extends BaseModel {

    private static final String CRASH_DIR = "crash";

    public CrashErrorModel() {
    }

    /**
     * 保存崩溃信息, 文件名为 crash_&lt;崩溃时间&gt;.log (没有堆栈时不保存)
     */
    public void saveInDisk(CrashInfo crashInfo) {
        // Without a stack trace nothing is written and no folder is created.
        if (TextUtils.isEmpty(crashInfo.getStackTrace())) {
            return;
        }
        File dir = new File(FileUtil.getDiskCacheDir(GlobalApplication.getInstance()), CRASH_DIR);
        // Returns without writing if the folder is missing and cannot be created.
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        // Keeps only digits, so a yyyy-MM-dd HH:mm:ss time becomes 14 digits. A null time becomes
        // "null" and then empty, giving crash_.log. Two crashes in the same second share one file,
        // and the later one overwrites it.
        String time = String.valueOf(crashInfo.getCrashTime()).replaceAll("[^0-9]", "");
        File file = new File(dir, "crash_" + time + ".log");
        Writer writer = null;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
            writer.write(crashInfo.toString());
            writer.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
