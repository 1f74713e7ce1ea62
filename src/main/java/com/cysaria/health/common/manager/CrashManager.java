package com.cysaria.health.common.manager;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

    private static final String EXTRA_STACK_TRACE = "crash_manager_extra_stack_trace";
    private static final String EXTRA_CRASH_TIME = "crash_manager_extra_crash_time";
    private static final String EXTRA_CONFIG = "crash_manager_extra_config";

    private static final String SP_NAME = "crash_manager";
    private static final String SP_KEY_LAST_CRASH_TIME = "last_crash_time";
    /** 两次崩溃间隔小于该值时不再打开崩溃页面, 防止崩溃页面自身出错时循环启动 */
    private static final long MIN_TIME_BETWEEN_CRASHES_MS = 3000;
    /** Intent 传递的堆栈最大长度, 防止超出 Binder 事务大小 */
    private static final int MAX_STACK_TRACE_SIZE = 128 * 1024;

    /**
     * 注册崩溃处理
     */
    public static void watch(final Application application) {
        final Thread.UncaughtExceptionHandler oldHandler = Thread.getDefaultUncaughtExceptionHandler();
        if (oldHandler instanceof CrashHandler) {
            return;
        }
        Thread.setDefaultUncaughtExceptionHandler(
                new CrashHandler(application, oldHandler, new Config(getLauncherActivityName(application))));
    }

    /**
     * 从崩溃页面的 Intent 中取出崩溃信息
     */
    public static CrashInfo getCrashInfo(Context context, Intent intent) {
        long crashTime = intent.getLongExtra(EXTRA_CRASH_TIME, System.currentTimeMillis());
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(crashTime));
        return new CrashInfo(time,
                SystemUtils.getAppVersionName(),
                Build.MANUFACTURER + " " + Build.MODEL,
                "Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")",
                intent.getStringExtra(EXTRA_STACK_TRACE));
    }

    /**
     * 从崩溃页面的 Intent 中取出重启配置
     */
    public static Config getConfigFromIntent(Intent intent) {
        Serializable config = intent.getSerializableExtra(EXTRA_CONFIG);
        return config instanceof Config ? (Config) config : new Config(null);
    }

    /**
     * 关闭崩溃页面并重新启动应用的入口页面
     */
    public static void restartApplication(Activity activity, Config config) {
        if (config != null && config.restartActivityClassName != null) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(activity, config.restartActivityClassName));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
        } else {
            GlobalApplication.getInstance().restartApp();
        }
        activity.finish();
        Process.killProcess(Process.myPid());
    }

    private static String getLauncherActivityName(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null && intent.getComponent() != null) {
            return intent.getComponent().getClassName();
        }
        return null;
    }

    /**
     * 重启配置
     */
    public static class Config implements Serializable {
        private static final long serialVersionUID = 1L;

        /** 重启时打开的 Activity, 为 null 时交给 GlobalApplication.restartApp() */
        private final String restartActivityClassName;

        Config(String restartActivityClassName) {
            this.restartActivityClassName = restartActivityClassName;
        }
    }

    private static class CrashHandler implements Thread.UncaughtExceptionHandler {
        private final Application mApplication;
        private final Thread.UncaughtExceptionHandler mOldHandler;
        private final Config mConfig;

        CrashHandler(Application application, Thread.UncaughtExceptionHandler oldHandler, Config config) {
            this.mApplication = application;
            this.mOldHandler = oldHandler;
            this.mConfig = config;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable throwable) {
            Log.e(TAG, "uncaught exception in thread " + thread.getName(), throwable);
            SharedPreferences sp = mApplication.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
            long now = System.currentTimeMillis();
            long lastCrashTime = sp.getLong(SP_KEY_LAST_CRASH_TIME, 0);
            sp.edit().putLong(SP_KEY_LAST_CRASH_TIME, now).commit();
            if (now - lastCrashTime < MIN_TIME_BETWEEN_CRASHES_MS) {
                // 连续崩溃(例如崩溃页面本身出错), 交给系统原有的处理
                if (mOldHandler != null) {
                    mOldHandler.uncaughtException(thread, throwable);
                }
                return;
            }

            StringWriter stringWriter = new StringWriter();
            throwable.printStackTrace(new PrintWriter(stringWriter));
            String stackTrace = stringWriter.toString();
            if (stackTrace.length() > MAX_STACK_TRACE_SIZE) {
                stackTrace = stackTrace.substring(0, MAX_STACK_TRACE_SIZE) + "\n...";
            }

            Intent intent = new Intent(mApplication, CrashErrorActivity.class);
            intent.putExtra(EXTRA_STACK_TRACE, stackTrace);
            intent.putExtra(EXTRA_CRASH_TIME, now);
            intent.putExtra(EXTRA_CONFIG, mConfig);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            mApplication.startActivity(intent);

            Process.killProcess(Process.myPid());
        }
    }
}
