/*
 * Lazily created singleton holding one int status that callers can overwrite through setAppStatus.
 */
package com.cysaria.health.common.manager;

/**
 * 应用运行状态管理(单例)。入口页面(MainActivity)和崩溃页面在 super.onCreate 之前设置为 1(正常启动)。
 */
public class AppStatusManager {

    private static volatile AppStatusManager sInstance;

    /** 应用状态, 进程新建时为 -1, 正常启动后为 1 */
    private int mAppStatus = -1;

    private AppStatusManager() {
    }

    /**
     * Double-checked locking: the volatile field lets the unlocked check see a fully built
     * instance, and the locked recheck stops two threads from each creating one.
     */
    public static AppStatusManager getInstance() {
        if (sInstance == null) {
            synchronized (AppStatusManager.class) {
                if (sInstance == null) {
                    sInstance = new AppStatusManager();
                }
            }
        }
        return sInstance;
    }

    public void setAppStatus(int appStatus) {
        this.mAppStatus = appStatus;
    }
}
