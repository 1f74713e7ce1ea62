/*
 * Sends an SMS verification code to a phone number with a one-second countdown, then changes the
 * logged-in user's password using that code. requestVerificationCode fetches a check id from the
 * web service before counting and keeps it in mCheckId. modifyPassword sends that id with the
 * entered code, so it depends on an earlier successful request. Web service work runs on the io
 * scheduler, listeners are called on the main thread, and each subscription is added to
 * mDisposable from BaseModel.
 */
package com.cysaria.health.ecgcollector.mvp.model.mine;

import com.jallavex.ksoap.client.electronical.ecg.EcgWebService;
import com.cysaria.health.common.entity.WSResult;
import com.cysaria.health.common.mvp.BaseModel;
import com.cysaria.health.common.mvp.model.listener.listener.OnCountDownResultListener;
import com.cysaria.health.common.mvp.model.listener.listener.OnSingleResultListener;
import com.cysaria.health.common.utils.MD5StringUtil;
import com.cysaria.health.common.utils.ToastUtil;
import com.cysaria.health.ecgcollector.app.App;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class ResetPasswordModel extends BaseModel {

    /**
     * Holds the id returned with the latest code request, with "-300" removed, or ":Failure" after
     * a failed check. It stays null until a request is made, and each new request overwrites it.
     */
    private String mCheckId;

    /**
     * 请求验证码
     *
     * @param phone     手机号码
     * @param timeCount 读秒时间
     * @param listener  回调结果
     */
    public void requestVerificationCode(final String phone, final int timeCount, final OnCountDownResultListener listener) {
        // With a timeCount of zero or below, the method returns without calling the listener.
        if (timeCount > 0) {
            mDisposable.add(Observable.interval(0, 1, TimeUnit.SECONDS)
                    .doOnSubscribe(new Consumer<Disposable>() {
                        // The subscribeOn below puts this call on an io thread, and interval
                        // schedules ticks only after it returns, so mCheckId is ready for the
                        // first onNext. If the call throws, the stream errors and the listener
                        // gets -1.
                        @Override
                        public void accept(Disposable disposable) throws Exception {
                            //在下发验证码之前,校验手机号码,并获取一个支持的验证码Id
                            String result = App.getInstance().getECGWebService().sendMobileCheck(phone);
                            WSResult wsResult = WSResult.get(result);
                            // The id is taken only from a successful result whose code ends in
                            // "-300". replace strips every occurrence of "-300", not only the
                            // trailing one.
                            if (wsResult.isSuccess() && wsResult.getCode().endsWith("-300")) {
                                mCheckId = wsResult.getCode().replace("-300", "");
                            } else {
                                //校验失败,Observer收到后直接返回"-1"
                                mCheckId = ":Failure";
                            }
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .map(new Function<Long, Integer>() {
                        @Override
                        public Integer apply(Long count) throws Exception {
                            // Tick n maps to timeCount - n. With timeCount 3 and take(3), the
                            // listener sees 3, 2 and 1, then onCountDownComplete.
                            return timeCount - count.intValue();
                        }
                    })
                    .take(timeCount)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableObserver<Integer>() {
                        @Override
                        public void onNext(Integer result) {
                            // After a failed check only one -1 is delivered: dispose() cancels the
                            // remaining ticks, and onComplete never runs.
                            if (mCheckId.equals(":Failure")) {
                                listener.countDownResult(-1); //校验失败,中止当前Observable
                                dispose();
                            } else {
                                //校验成功的情况下才会去完成读秒的动作
                                if (result == timeCount) {
                                    ToastUtil.showToast("短信验证码已下发");
                                }
                                listener.countDownResult(result);
                            }
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            listener.countDownResult(-1); //下发验证码失败
                        }

                        @Override
                        public void onComplete() {
                            listener.onCountDownComplete();
                        }
                    }));
        }
    }

    /**
     * 修改密码
     *
     * @param oldPassword      原来密码
     * @param newPassword      新密码
     * @param verificationCode 验证码
     * @param listener         回调
     */
    public void modifyPassword(final String oldPassword, final String newPassword, final String verificationCode, final OnSingleResultListener<WSResult> listener) {
        // Both passwords are MD5-hashed with MD5StringUtil and sent with the user name, the stored
        // check id and the verification code. The plain passwords are not passed to the web
        // service.
        mDisposable.add(Observable.create(new ObservableOnSubscribe<WSResult>() {
            @Override
            public void subscribe(ObservableEmitter<WSResult> emitter) throws Exception {
                //开始执行修改密码方法
                EcgWebService ecgWebService = App.getInstance().getECGWebService();
                //获取方法所要求的名字参数
                String userName = App.getInstance().getCurrentUser().getUserName();
                //返回结果字符串
                String result = ecgWebService.editPassword(userName, mCheckId, verificationCode, MD5StringUtil.md5(oldPassword), MD5StringUtil.md5(newPassword));
                // Emits one WSResult without calling onComplete. An exception thrown by the
                // service call goes to onError and then to listener.onFailure.
                emitter.onNext(WSResult.get(result));
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<WSResult>() {
                    @Override
                    public void onNext(WSResult result) {
                        // Success here only means a reply arrived; the WSResult itself says
                        // whether the password was changed.
                        listener.onSuccess(result);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        listener.onFailure(throwable);
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }
}
