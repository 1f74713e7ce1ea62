/*
 * Forced-upgrade screen that shows the current and newest version, downloads the new package and
 * hands it to the system installer. The VersionResponse arrives as a Serializable intent extra,
 * and without it the screen finishes at once. Tapping download hides the button and streams the
 * file on an IO thread into the disk cache directory. The stream emits the total length first and
 * then the running byte count, which the main thread turns into whole-megabyte progress. On
 * completion the installer opens and the button becomes an install button; on failure the download
 * button returns.
 */
package com.cysaria.health.ecgcollector.ui.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.cysaria.health.common.GlobalApplication;
import com.cysaria.health.common.mvp.BasePresenter;
import com.cysaria.health.common.retrofit.CommonApiManager;
import com.cysaria.health.common.retrofit.response.VersionResponse;
import com.cysaria.health.common.ui.activities.BaseActivity;
import com.cysaria.health.common.utils.CalculateUtil;
import com.cysaria.health.common.utils.FileUtil;
import com.cysaria.health.common.utils.SystemUtils;
import com.cysaria.health.common.utils.ToastUtil;
import com.cysaria.health.common.widget.InfoView;
import com.cysaria.health.ecgcollector.R;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.math.BigDecimal;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 强制升级版本弹出页
 */

public class VersionMustBeUpgradeActivity extends BaseActivity {

    /**下载文件保存的文件名*/
    private final String VERSION_UPGRADE_APK_FILENAME = "version-upgrade.apk";

    /**
     * Supplies both the version shown to the user and the download URL.
     */
    private VersionResponse mVersionResponse;

    private InfoView mCurrentVersionTv;
    private InfoView mLastVersionTv;
    private ProgressBar mProgressBar;
    private Button mDownloadVersionBtn;

    @Override
    protected BasePresenter initPresenter() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version_must_be_upgrade);
        // The extra key is the class's simple name, "VersionResponse", so the sender must put the
        // object under that exact key.
        Serializable serializable = getIntent().getSerializableExtra(VersionResponse.class.getSimpleName());
        if (serializable != null && serializable instanceof VersionResponse)  {
            mVersionResponse = (VersionResponse) serializable;
            initView();
            initListener();
            initData();
        } else {
            finish();
        }
    }

    public void initView() {
        mCurrentVersionTv = findViewById(R.id.tv_current_version);
        mLastVersionTv = findViewById(R.id.tv_last_version);
        mProgressBar = findViewById(R.id.progressBar);
        // A max of 0 marks that no total is known yet, and the first value emitted by the download
        // becomes the max.
        mProgressBar.setMax(0);
        mDownloadVersionBtn = findViewById(R.id.btn_download_version);
    }

    public void initListener() {
        mDownloadVersionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 下载软件更新
                v.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.VISIBLE);
                versionDownload();
            }
        });
    }

    /**显示当前版本和最新版本*/
    @SuppressLint("SetTextI18n")
    public void initData() {
        String currentVersion = SystemUtils.getAppVersionName();
        String lastVersion = mVersionResponse.getVersion();
        mCurrentVersionTv.setText(" " + currentVersion);
        mLastVersionTv.setText(" " + lastVersion);
    }

    /**版本下载，通过url将文件下载到当前application的缓存目录中*/
    private void versionDownload() {
        // The file name is fixed and FileOutputStream truncates, so each download overwrites the
        // previous one in the cache directory.
        final File file = new File(
                FileUtil.getDiskCacheDir(this), VERSION_UPGRADE_APK_FILENAME);

        Observable.create(new ObservableOnSubscribe<Long>() {
            @Override
            public void subscribe(ObservableEmitter<Long> emitter) throws Exception {
                Request request = new Request.Builder().url(mVersionResponse.getUrl()).build();
                Call call = CommonApiManager.getInstance().getHttpClient().newCall(request);
                // This is a blocking call, which is fine because subscribe runs on the IO
                // scheduler. Any IOException thrown here reaches the observer's onError through
                // Observable.create.
                Response response = call.execute();
                ResponseBody body = response.body();
                if (body == null) {
                    // -1 is the failure signal that onNext turns into the error path.
                    emitter.onNext(-1L);
                } else {
                    //获取文件总大小
                    long fileTotalLength = body.contentLength();

                    // contentLength is -1 when the server sends no length, so an unknown size
                    // counts as a failure, just like an HTTP error status.
                    if (response.isSuccessful() && fileTotalLength > 0) {
                        //发送通知，将文件总长度传递下去
                        emitter.onNext(fileTotalLength);

                        InputStream is =  body.byteStream();
                        long fileCurrentLength = 0;
                        byte[] buf = new byte[4096];
                        int len;
                        FileOutputStream fos = new FileOutputStream(file);
                        try {
                            while ((len = is.read(buf)) != -1) {
                                fos.write(buf, 0, len);
                                fos.flush();
                                fileCurrentLength += len;
                                //不断的发送通知，告知下载了多少
                                emitter.onNext(fileCurrentLength);
                            }
                        } finally {
                            // Streams and body are closed even when reading or writing throws, and
                            // that exception still reaches onError.
                            is.close();
                            fos.close();
                            body.close();
                        }
                        emitter.onComplete();
                    } else {
                        body.close();
                        emitter.onNext(-1L);
                    }
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Long>() {
                    @Override
                    public void onNext(Long downloadedLength) {
                        // The -1 signal is passed to the observer's own onError so the button is
                        // restored; the stream itself is not ended by this.
                        if (downloadedLength == -1) {
                            onError(new Throwable());
                        } else {
                            double downloadSize = CalculateUtil.divide(downloadedLength, 1024 * 1024, 2);
                            BigDecimal sizeDecimal = new BigDecimal(downloadSize);
                            // Megabytes come from CalculateUtil.divide and are rounded up to a
                            // whole number, so a value of 1.5 gives progress 2. The first emission
                            // is the total size and sets the max, while later emissions move the
                            // progress.
                            int progress = sizeDecimal.setScale(0, BigDecimal.ROUND_UP).intValue();
                            if (mProgressBar.getMax() == 0) {
                                Log.d("PrivateTag", "max == " + progress);
                                mProgressBar.setMax(progress);
                            } else {
                                Log.d("PrivateTag", "progress == " + progress);
                                mProgressBar.setProgress(progress);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (e != null) {
                            e.printStackTrace();
                        }
                        ToastUtil.showToast("下载软件更新失败");
                        mProgressBar.setVisibility(View.GONE);
                        mDownloadVersionBtn.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onComplete() {
                        ToastUtil.showToast("下载完成");
                        mProgressBar.setVisibility(View.GONE);
                        mDownloadVersionBtn.setVisibility(View.VISIBLE);
                        mDownloadVersionBtn.setText("安装");
                        // The button is rebound to the installer so the user can start it again if
                        // the automatic launch below is dismissed.
                        mDownloadVersionBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                // The activity is started from the application context, which
                                // Android allows only with FLAG_ACTIVITY_NEW_TASK.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setDataAndType(Uri.parse("file://" + file.getAbsolutePath()),
                                        "application/vnd.android.package-archive");
                                GlobalApplication.getInstance().startActivity(intent);
                            }
                        });
                        // The installer opens at once when the download finishes, without a tap.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setDataAndType(Uri.parse("file://" + file.getAbsolutePath()),
                                "application/vnd.android.package-archive");
                        GlobalApplication.getInstance().startActivity(intent);
                    }
                });
    }

    /**
     * Back is swallowed, so this screen cannot be left with the Back key before upgrading.
     */
    @Override
    public void onBackPressed() {

    }
}
