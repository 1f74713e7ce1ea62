/*
 * Full-screen splash page that starts a countdown in the presenter and closes itself when the
 * presenter reports that the countdown has finished. Title, status bar and navigation bar are
 * hidden before the layout is set. Closing always goes through the overridden finish, which sets
 * RESULT_OK and plays a fade-out, so any caller started for a result sees OK.
 */
package com.cysaria.health.ecgcollector.ui.activities;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.cysaria.health.common.ui.activities.BaseActivity;
import com.cysaria.health.ecgcollector.R;
import com.cysaria.health.ecgcollector.mvp.presenter.SplashPresenter;
import com.cysaria.health.ecgcollector.mvp.view.SplashView;

/**
 * 开屏页Activity
 * 实现开屏页功能
 * SplashActivity提供一个开屏页，让应用程序在开启时先显示该页面，倒计时结束后自动关闭。
 */

public class SplashActivity extends BaseActivity<SplashView, SplashPresenter> implements SplashView {

    @Override
    protected SplashPresenter initPresenter() {
        return new SplashPresenter();
    }

    /**
     * The window features are requested before super.onCreate and setContentView, because Android
     * rejects requestWindowFeature once content has been added.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //隐藏标题;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //隐藏OS状态栏;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // SYSTEM_UI_FLAG_IMMERSIVE exists only from KitKat on, so older devices get just the
        // hide-navigation flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //设置 Activity 的虚拟按键
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE); // hide nav bar
        } else {
            //隐藏虚拟按键
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
        super.onCreate(savedInstanceState);
        //设置activity对应的布局文件；
        setContentView(R.layout.activity_splash);

        registerPermissionManager();

        //通过findViewById得到对应的view指针;
        initView();

        //定义各个view指针的监听器;
        initListener();

        //初始化
        initData();
    }

    /**
     * 通过findViewById得到对应的view指针;
     */
    public void initView() {
    }

    /**
     * 定义各个view指针的监听器;
     */
    public void initListener() {
    }

    /**
     * 定义各个数据的初始化，启动倒计时;
     */
    public void initData() {
        // The presenter drives the timer and later calls onCountDownComplete; showCountDownResult
        // receives the ticks but displays nothing.
        mPresenter.startCountDown();
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @SuppressLint("SetTextI18n")
    @Override
    public void showCountDownResult(int countDownResult) {

    }

    /**
     * 倒计时结束后关闭开屏页
     */
    @Override
    public void onCountDownComplete() {
        // Routes the end of the countdown through the overridden finish below.
        finish();
    }

    /**
     * The system Back key also ends up here through the default onBackPressed, so the result is
     * RESULT_OK in every case.
     */
    @Override
    public void finish() {
        //页面返回调用
        setResult(RESULT_OK);
        // overridePendingTransition must follow finish for the exit animation to apply: no enter
        // animation for the page below, fade-out for this one.
        super.finish();
        //设置页面退出时的淡出动画;
        overridePendingTransition(0, R.anim.fade_out);
    }
}
