/*
 * Runs a short splash countdown through SplashModel and forwards each remaining-seconds update,
 * and the final completion, to SplashView.
 */
package com.cysaria.health.ecgcollector.mvp.presenter;

import com.cysaria.health.common.mvp.BasePresenter;
import com.cysaria.health.common.mvp.model.listener.listener.OnCountDownResultListener;
import com.cysaria.health.ecgcollector.mvp.model.SplashModel;
import com.cysaria.health.ecgcollector.mvp.view.SplashView;

public class SplashPresenter extends BasePresenter<SplashView, SplashModel> {

    @Override
    protected SplashModel initModel() {
        return new SplashModel();
    }

    public void startCountDown() {
        // 3 is the starting count of remaining seconds. Ticks arrive through countDownResult and
        // the end through onCountDownComplete.
        mModel.startCountDown(3, new OnCountDownResultListener() {
            @Override
            public void countDownResult(int remainSeconds) {
                mView.showCountDownResult(remainSeconds);
            }

            @Override
            public void onCountDownComplete() {
                mView.onCountDownComplete();
            }
        });
    }
}
