/*
 * Two callbacks: one taking the current seconds count, and one with no arguments for completion.
 */
package com.cysaria.health.common.mvp.model.listener.listener;

public interface OnCountDownResultListener {
    public void countDownResult(int currentSeconds);
    public void onCountDownComplete();
}
