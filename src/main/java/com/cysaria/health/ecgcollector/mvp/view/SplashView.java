/*
 * Splash contract that receives each countdown value and then a final completion call.
 */
package com.cysaria.health.ecgcollector.mvp.view;

import com.cysaria.health.common.mvp.BaseView;

public interface SplashView extends BaseView {
    void showCountDownResult(int countDownResult);

    void onCountDownComplete();
}
