/*
 * Screen shown after a crash: on create it passes the crash info from the intent to the presenter,
 * then counts down five seconds on screen and restarts the app with the config carried in the
 * intent. A static Handler holds the activity only through a WeakReference, so pending countdown
 * messages don't keep it alive. onStop removes pending ticks and onResume starts them again; since
 * the count is kept in the handler, a resumed countdown carries on from the seconds left.
 */
package com.cysaria.health.common.ui.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.cysaria.health.common.R;
import com.cysaria.health.common.manager.AppStatusManager;
import com.cysaria.health.common.manager.CrashManager;
import com.cysaria.health.common.mvp.presenter.CrashErrorPresenter;
import com.cysaria.health.common.mvp.view.CrashErrorView;

import java.lang.ref.WeakReference;

/**
 * 程序意外崩溃Activity
 */
public class CrashErrorActivity extends BaseActivity<CrashErrorView, CrashErrorPresenter> implements CrashErrorView {

    private Handler mHandler;
    private TextView mTv_auto_restart_app;

    @Override
    protected CrashErrorPresenter initPresenter() {
        return new CrashErrorPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStatusManager.getInstance().setAppStatus(1);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crash_error);
        // 发送crash信息
        mPresenter.sendCrashInfo(CrashManager.getCrashInfo(this, getIntent()));
        // Created here so that onResume, which runs after onCreate, has a handler to start the
        // countdown.
        mHandler = new CrashErrorHandler(this);
        mTv_auto_restart_app = (TextView) findViewById(R.id.tv_auto_restart_app);
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null != mHandler) {
            // A resume without a stop before it would otherwise start a second countdown.
            mHandler.removeCallbacksAndMessages(null);
            // Sent with no delay, so the first second of the countdown shows at once.
            mHandler.sendMessage(Message.obtain());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pauses the countdown while the screen is not visible; the remaining seconds stay in the
        // handler.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void setMessage(String message) {
        if (null != mTv_auto_restart_app) {
            mTv_auto_restart_app.setText(message);
        }
    }

    private void restartApplication() {
        CrashManager.restartApplication(this, CrashManager.getConfigFromIntent(getIntent()));
    }

    private static class CrashErrorHandler extends Handler {
        private final WeakReference<CrashErrorActivity> mCrashErrorActivityWeakReference;

        /**
         * Seconds left: ticks show 5, 4, 3, 2 and 1 a second apart, and the message that finds 0
         * restarts the app about five seconds after the first tick.
         */
        private int time = 5;

        public CrashErrorHandler(CrashErrorActivity crashErrorActivity) {
            this.mCrashErrorActivityWeakReference = new WeakReference<>(crashErrorActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            CrashErrorActivity crashErrorActivity = mCrashErrorActivityWeakReference.get();
            // If the activity has been collected, nothing is sent again and the countdown ends.
            if (null != crashErrorActivity && time > 0) {
                crashErrorActivity.setMessage("(程序意外崩溃) 自动重启程序将在" + time + "秒后...");
                time--;
                // Each tick schedules the next one a second later until time reaches 0.
                sendMessageDelayed(Message.obtain(), 1000L);
            } else if (null != crashErrorActivity && time <= 0) {
                crashErrorActivity.restartApplication();
            }
        }
    }
}
