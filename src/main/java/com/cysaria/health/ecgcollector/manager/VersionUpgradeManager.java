/*
 * Downloads an upgrade APK into the app's disk cache in the background. Once the file is fully
 * written, it announces the file through a sticky EventBus event that carries the version name,
 * the description and the file path. One shared instance holds an isDownloading flag, so repeat
 * requests return early until the current download completes or fails. The flag is cleared in both
 * outcomes.
 */
package com.cysaria.health.ecgcollector.manager;

import com.cysaria.health.common.utils.FileUtil;
import com.cysaria.health.ecgcollector.app.App;
import com.cysaria.health.ecgcollector.libs.eventbus.event.VersionInstallEvent;
import com.cysaria.health.ecgcollector.retrofit.ApiManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.greenrobot.eventbus.EventBus;

/**
 * 版本下载管理
 */

public class VersionUpgradeManager {
    private static VersionUpgradeManager sInstance;
    /**
     * Set to true at the start of downloadVersionSilent and cleared only by the observer's onError
     * or onComplete; isDownloading() exposes it to callers.
     */
    private boolean isDownloading = false;


    private VersionUpgradeManager() {

    }

    public static VersionUpgradeManager getInstance() {
        // The instance is created lazily with double-checked locking. The second null check inside
        // the lock stops two threads that both saw null from creating two instances.
        if (sInstance == null) {
            synchronized (VersionUpgradeManager.class) {
                if (sInstance == null) {
                    sInstance = new VersionUpgradeManager();
                }
            }
        }

        return sInstance;
    }

    /**
     * 静默下载APK
     */
    public void downloadVersionSilent(final String versionName, final String versionDescription, String url) {
        /** 如果已经进行了下载,直接返回 **/
        if (isDownloading) {
            return;
        }

        isDownloading = true;
        // The file name carries the version, so versionName "2.1" gives version-upgrade-2.1.apk in
        // the disk cache. Any existing file with that name is deleted before the download starts.
        final String fileName = "version-upgrade-" + versionName + ".apk";
        final File apkCacheFile = new File(FileUtil.getDiskCacheDir(App.getInstance()), fileName);

        if (apkCacheFile.exists()) {
            apkCacheFile.delete();
        }

        // Each byte array from the download is written to the cache file. The FileOutputStream
        // opens without append, so a later array would replace an earlier one. The inner
        // observable emits no items and only completes, which is what triggers onComplete below.
        ApiManager.getInstance().downloadVersion(url)
                .concatMap(new Function<byte[], ObservableSource<Void>>() {
                    @Override
                    public ObservableSource<Void> apply(final byte[] bytes) throws Exception {
                        return Observable.create(new ObservableOnSubscribe<Void>() {
                            @Override
                            public void subscribe(ObservableEmitter<Void> emitter) throws Exception {
                                InputStream inputStream = new ByteArrayInputStream(bytes);
                                int len;
                                // The in-memory bytes are copied in chunks of at most 1 MiB (1024
                                // * 1024 = 1,048,576 bytes). Both streams are closed in finally
                                // even if a write fails, and the exception then reaches onError.
                                byte[] buffer = new byte[1024 * 1024];
                                FileOutputStream fileOutputStream = new FileOutputStream(apkCacheFile);

                                try {
                                    while ((len = inputStream.read(buffer)) != -1) {
                                        fileOutputStream.write(buffer, 0, len);
                                        fileOutputStream.flush();
                                    }
                                } finally {
                                    inputStream.close();
                                    fileOutputStream.close();
                                }
                                emitter.onComplete();
                            }
                        });
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Void>() {
                    @Override
                    public void onNext(Void result) {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // This runs on the main thread because of observeOn. Clearing the flag
                        // lets a later call start a new download.
                        isDownloading = false;
                        // 删除未写完的安装包
                        apkCacheFile.delete();
                    }

                    @Override
                    public void onComplete() {
                        // The event is posted as sticky, so a subscriber that registers after the
                        // download finishes still receives it with the absolute APK path.
                        isDownloading = false;
                        EventBus.getDefault().postSticky(new VersionInstallEvent(versionName,
                                versionDescription,
                                apkCacheFile.getAbsolutePath()));
                    }
                });
    }

    public boolean isDownloading() {
        return isDownloading;
    }
}
