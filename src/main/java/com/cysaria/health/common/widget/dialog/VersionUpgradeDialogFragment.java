/*
 * Downloads an update APK from the URL in the fragment arguments into one fixed file in the disk
 * cache, showing progress first in this dialog and, after the user sends it to the background, in
 * an ongoing notification. initData runs the request on an io thread and emits longs to a
 * main-thread observer: the total byte count first, then each running downloaded count, or -1 for
 * a failed or unsized response. Progress is kept in whole megabytes rounded up, and a progress bar
 * max of 0 marks that the total has not arrived yet. Dismissal sets doOnBackground, which sends
 * later updates to notification id 1; completion cancels the notification and opens the package
 * installer on the file.
 */
package com.cysaria.health.common.widget.dialog;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cysaria.health.common.GlobalApplication;
import com.cysaria.health.common.R;
import com.cysaria.health.common.retrofit.CommonApiManager;
import com.cysaria.health.common.utils.CalculateUtil;
import com.cysaria.health.common.utils.FileUtil;
import com.cysaria.health.common.utils.SPUtils;
import com.cysaria.health.common.utils.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.DecimalFormat;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class VersionUpgradeDialogFragment extends DialogFragment {

    /**
     * Argument key for the download URL; if it is missing or empty, initData returns and nothing
     * is downloaded.
     */
    public final static String EXTRA_DOWNLOAD_URL = "extra_download_url";
    /**
     * Name of the APK inside the disk cache directory; every download overwrites this same file.
     */
    private final String VERSION_UPGRADE_APK_FILENAME = "version-upgrade.apk";
    /**
     * Set by onDismiss; once true, each progress value goes to the notification instead of the
     * dialog's views.
     */
    private boolean doOnBackground = false;
    /**
     * Builder and manager are created only by updateNotification(-1), so a null check on both
     * tells whether a notification was ever posted.
     */
    private NotificationCompat.Builder mNotificationBuilder;
    private NotificationManager mNotificationManager;
    /**
     * Formats megabyte values with two decimals, so 15.5 is shown as "15.50".
     */
    private DecimalFormat mDecimalFormat = new DecimalFormat("0.00");

    private ProgressBar mProgressBar;
    private TextView mDownloadedPercentageTv, mTotalLengthTv, mDownloadedLengthTv;

    private View mDownloadInBackgroundBtn;

    /**
     * The style has to be set here, before the dialog is built, for the no-title theme to take
     * effect.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogFragmentStyle);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //隐藏头部区域
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.fragment_dialog_version_upgrade, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initView(view);
        initListener(view);
        initData();
    }

    private void initView(View view) {
        mProgressBar = view.findViewById(R.id.progressBar);
        // A max of 0 means the total size has not arrived yet; the first value from the download
        // replaces it.
        mProgressBar.setMax(0);

        mDownloadedPercentageTv = view.findViewById(R.id.tv_downloaded_percentage);
        mTotalLengthTv = view.findViewById(R.id.tv_total_length);
        mDownloadedLengthTv = view.findViewById(R.id.tv_downloaded_length);

        mDownloadInBackgroundBtn = view.findViewById(R.id.tv_btn_download_in_background);
        // Stays hidden until the first downloaded-length update, so the download cannot be sent to
        // the background before the bar has a max.
        mDownloadInBackgroundBtn.setVisibility(View.INVISIBLE);
    }

    private void initListener(View view) {
        mDownloadInBackgroundBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks a download as running, then dismisses (onDismiss sets doOnBackground)
                // before posting the first notification from the bar's current max and progress.
                SPUtils.setVersionDownloading(true);
                dismissAllowingStateLoss();
                updateNotification(-1);
            }
        });
    }

    /**
     * Last progress value sent to the notification, so repeats of the same megabyte count are not
     * posted again.
     */
    private int mPreProgressValue = 0;

    /**
     * -1 builds and posts the notification; any other value updates it only once it exists and
     * only when the value changed.
     */
    private void updateNotification(int progressValue) {
        if (progressValue == -1) {
            mNotificationBuilder = new NotificationCompat.Builder(getActivity());
            mNotificationBuilder.setSmallIcon(R.drawable.icon_logo);
            mNotificationBuilder.setContentTitle("版本更新中...");
            mNotificationBuilder.setProgress(mProgressBar.getMax(), mProgressBar.getProgress(), false);
            mNotificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = mNotificationBuilder.build();
            // FLAG_NO_CLEAR stops the user from clearing it while the download runs; onComplete
            // and onError cancel it.
            notification.flags |= Notification.FLAG_NO_CLEAR;
            mNotificationManager.notify(1, notification);
            return;
        }
        if (mNotificationManager != null && mNotificationBuilder != null) {
            if (mPreProgressValue == 0 || mPreProgressValue != progressValue) {
                mPreProgressValue = progressValue;
                // The max is the one fixed on the dialog's progress bar when the total length
                // arrived.
                mNotificationBuilder.setProgress(mProgressBar.getMax(), progressValue, false);
                Notification notification = mNotificationBuilder.build();
                notification.flags |= Notification.FLAG_NO_CLEAR;
                mNotificationManager.notify(1, notification);
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private void initData() {
        Bundle args = getArguments();
        if (args == null) {
            return;
        }
        final String downloadUrl = args.getString(EXTRA_DOWNLOAD_URL);
        if (TextUtils.isEmpty(downloadUrl)) {
            return;
        }
        final File versionUpgradeFile = new File(FileUtil.getDiskCacheDir(getActivity()), VERSION_UPGRADE_APK_FILENAME);
        // Runs on Schedulers.io; an exception thrown here, from execute or the file streams,
        // reaches onError through the create operator.
        Observable.create((ObservableOnSubscribe<Long>) emitter -> {
            Request request = new Request.Builder().url(downloadUrl).build();
            Call call = CommonApiManager.getInstance().getHttpClient().newCall(request);
            Response response = call.execute();
            ResponseBody responseBody = response.body();
            if (response.isSuccessful() && null != responseBody) {
                long totalLength = responseBody.contentLength();
                // OkHttp reports -1 when the size is unknown; that case is treated as a failure
                // because the progress math needs a total.
                if (totalLength > 0) {
                    // The observer tells this total apart from later values only because the
                    // progress bar max is still 0.
                    emitter.onNext(totalLength);
                    InputStream inputStream = responseBody.byteStream();
                    // 512 KiB read buffer; each chunk is flushed to the file and the new running
                    // total is emitted.
                    byte[] bytes = new byte[524288];
                    int len;
                    long downloadedLength = 0;
                    FileOutputStream fileOutputStream = new FileOutputStream(versionUpgradeFile);
                    try {
                        while ((len = inputStream.read(bytes)) != -1) {
                            fileOutputStream.write(bytes, 0, len);
                            fileOutputStream.flush();
                            downloadedLength += len;
                            emitter.onNext(downloadedLength);
                        }
                    } finally {
                        inputStream.close();
                        fileOutputStream.close();
                        responseBody.close();
                    }
                    // Completes only after the streams are closed, so the installer opens a fully
                    // written file.
                    emitter.onComplete();
                } else {
                    responseBody.close();
                    // -1 is the failure signal; onNext turns it into a call to onError.
                    emitter.onNext(-1L);
                }
            } else {
                response.close();
                emitter.onNext(-1L);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Long>() {

                    /**
                     * 下载实时回调
                     * @param longData
                     */
                    @Override
                    public void onNext(Long longData) {
                        if (longData == -1) {
                            onError(new Throwable());
                            return;
                        }
                        // Bytes become megabytes with two decimals, then are rounded up to a whole
                        // number: a total of 20,971,520 bytes gives 20.00 and a max of 20, and
                        // 5,767,168 downloaded gives 5.50 and a progress of 6.
                        double downloadLength = CalculateUtil.divide(longData, 1024 * 1024, 2);
                        int currentProgress = new BigDecimal(downloadLength).setScale(0, BigDecimal.ROUND_UP).intValue();
                        if (doOnBackground) {
                            updateNotification(currentProgress);
                            return;
                        }
                        // The first value is the total, so it sets the max and the total label and
                        // is not drawn as progress.
                        if (mProgressBar.getMax() == 0) {
                            mProgressBar.setMax(currentProgress);
                            mTotalLengthTv.setText(mDecimalFormat.format(downloadLength) + "M");
                            return;
                        }
                        mDownloadInBackgroundBtn.setVisibility(View.VISIBLE);

                        mProgressBar.setProgress(currentProgress);

                        // With 5 MB of 20 downloaded, 5 / 20 = 0.25, times 100 gives "25%".
                        double downloadedPercentage = CalculateUtil.divide(mProgressBar.getProgress(), mProgressBar.getMax(), 2);
                        downloadedPercentage = CalculateUtil.multiply(downloadedPercentage, 100, 0);
                        mDownloadedPercentageTv.setText((int) downloadedPercentage + "%");

                        mDownloadedLengthTv.setText(mDecimalFormat.format(downloadLength) + "M");

                    }

                    /**
                     * 下载失败回调
                     * @param t
                     */
                    @Override
                    public void onError(Throwable t) {
                        // Clears the downloading flag set by the background button, dismisses the
                        // dialog and removes the notification if one was posted.
                        SPUtils.setVersionDownloading(false);
                        if (t != null) {
                            t.printStackTrace();
                        }
                        ToastUtil.showToast("下载软件更新失败");
                        dismissAllowingStateLoss();
                        if (mNotificationManager != null && mNotificationBuilder != null) {
                            mNotificationManager.cancel(1);
                        }
                    }

                    /**
                     * 下载成功回调
                     */
                    @Override
                    public void onComplete() {
                        SPUtils.setVersionDownloading(false);
                        ToastUtil.showToast("下载完成");
                        dismissAllowingStateLoss();
                        if (mNotificationManager != null && mNotificationBuilder != null) {
                            mNotificationManager.cancel(1);
                        }
                        //打开安装界面
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        // NEW_TASK is needed because the activity is started from the application
                        // context rather than from an activity.
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.setDataAndType(Uri.parse("file://" + versionUpgradeFile.toString()),
                                "application/vnd.android.package-archive");
                        GlobalApplication.getInstance().startActivity(i);
                    }
                });

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Any dismissal, from the background button or elsewhere, switches later progress updates
        // to the notification path.
        doOnBackground = true;
    }
}
