/*
 * Runs a countdown that reports the remaining seconds once per second, starting immediately, and
 * signals the end on the main thread. The interval runs on RxJava's default computation scheduler,
 * and each value is mapped to the time left and capped at timeCount emissions. The subscription
 * lives in the inherited mDisposable.
 */
package com.cysaria.health.ecgcollector.mvp.model;

import com.cysaria.health.common.mvp.BaseModel;
import com.cysaria.health.common.mvp.model.listener.listener.OnCountDownResultListener;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;

import java.util.concurrent.TimeUnit;

public class SplashModel extends BaseModel {
    public void startCountDown(final int timeCount, final OnCountDownResultListener listener) {
        // A zero or negative count starts nothing, so the listener gets neither ticks nor
        // completion.
        if (timeCount > 0) {
            mDisposable.add(
                    //每秒执行一次
                    Observable.interval(0, 1, TimeUnit.SECONDS)
                            .map(new Function<Long, Integer>() {
                                // 获得剩余时间
                                @Override
                                public Integer apply(Long count) throws Exception {
                                    // With timeCount 3, the interval emits 0, 1 and 2, which map
                                    // to 3, 2 and 1. take(3) then completes, so 0 is never passed
                                    // to countDownResult.
                                    return timeCount - count.intValue();
                                }
                            })
                            .take(timeCount)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeWith(new DisposableObserver<Integer>() {
                                @Override
                                public void onNext(Integer result) {
                                    listener.countDownResult(result);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // An error ends the countdown the same way as normal
                                    // completion, so the listener always gets one end signal.
                                    listener.onCountDownComplete();
                                }

                                @Override
                                public void onComplete() {
                                    listener.onCountDownComplete();
                                }
                            })
            );
        }
    }
}
