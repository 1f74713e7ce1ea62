/*
 * Routes uncaught exceptions to a crash page. watch installs CrashHandler as the default handler.
 * When a thread dies, the handler logs the throwable, packs its stack trace and the crash time
 * into an Intent for CrashErrorActivity, starts it and kills the process. getCrashInfo turns such
 * an Intent back into a CrashInfo, adding version and device details read at that moment.
 * restartApplication asks GlobalApplication to restart before it finishes the activity and kills
 * its own process.
 */
package com.cysaria.health.common.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Process;
import android.util.Log;

import com.cysaria.health.common.GlobalApplication;
import com.cysaria.health.common.entity.CrashInfo;
import com.cysaria.health.common.ui.activities.CrashErrorActivity;
import com.cysaria.health.common.utils.SystemUtils;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 崩溃管理: 捕获未处理的异常, 结束当前进程并打开 CrashErrorActivity 显示/保存崩溃信息, 随后由它重启应用
 */
public class CrashManager {

    private static final String TAG = "CrashManager";

    /**
     * Extra keys shared by CrashHandler, which writes them, and getCrashInfo, which reads them.
     */
    private static final String EXTRA_STACK_TRACE = "crash_manager_extra_stack_trace";
    private static final String EXTRA_CRASH_TIME = "crash_manager_extra_crash_time";

    /**
     * 注册崩溃处理
     */
    public static void watch(final Application application) {
        // Replaces any default handler set earlier, for every thread in the process that has no
        // handler of its own.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(application));
    }

    /**
     * 从崩溃页面的 Intent 中取出崩溃信息
     */
    public static CrashInfo getCrashInfo(Context context, Intent intent) {
        // An Intent without the time extra falls back to the current time. The stack trace extra
        // may be null, and CrashErrorModel treats that as nothing to save.
        long crashTime = intent.getLongExtra(EXTRA_CRASH_TIME, System.currentTimeMillis());
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(crashTime));
        return new CrashInfo(time,
                SystemUtils.getAppVersionName(),
                Build.MANUFACTURER + " " + Build.MODEL,
                "Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")",
                intent.getStringExtra(EXTRA_STACK_TRACE));
    }

    /**
     * 崩溃页面的重启配置, 目前没有可配置项, Intent 中不带配置
     */
    public static Config getConfigFromIntent(Intent intent) {
        return new Config();
    }

    /**
     * 关闭崩溃页面并通过 GlobalApplication.restartApp() 重新启动应用
     */
    public static void restartApplication(Activity activity, Config config) {
        // The restart is requested before finish and killProcess, since nothing after killProcess
        // runs.
        GlobalApplication.getInstance().restartApp();
        activity.finish();
        Process.killProcess(Process.myPid());
    }

    /**
     * 重启配置, 目前没有可配置项
     */
    public static class Config implements Serializable {
        private static final long serialVersionUID = 1L;
    }

    private static class CrashHandler implements Thread.UncaughtExceptionHandler {
        private final Application mApplication;

        CrashHandler(Application application) {
            this.mApplication = application;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable throwable) {
            Log.e(TAG, "uncaught exception in thread " + thread.getName(), throwable);
            StringWriter stringWriter = new StringWriter();
            throwable.printStackTrace(new PrintWriter(stringWriter));

            Intent intent = new Intent(mApplication, CrashErrorActivity.class);
            intent.putExtra(EXTRA_STACK_TRACE, stringWriter.toString());
            intent.putExtra(EXTRA_CRASH_TIME, System.currentTimeMillis());
            // NEW_TASK is needed to start an activity from the application context, and CLEAR_TASK
            // drops the task's existing activities.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            mApplication.startActivity(intent);

            // The start request has already gone to the system, so killing the process here leaves
            // the crash page to come up in a fresh process.
            Process.killProcess(Process.myPid());
        }
    }
}
