/*
 * Sends a user feedback entry to the ECG web service on an RxJava io thread and reports the
 * outcome to a listener on the main thread. The subscription is added to mDisposable, which is
 * inherited from BaseModel.
 */
package com.cysaria.health.ecgcollector.mvp.model.mine;

import com.cysaria.health.common.libs.rxjava.ExceptionHandleSubscribe;
import com.cysaria.health.common.mvp.BaseModel;
import com.cysaria.health.common.mvp.model.listener.listener.OnEmptyResultListener;
import com.cysaria.health.ecgcollector.app.App;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

public class FeedbackModel extends BaseModel {

    /**
     * 提交意见反馈
     *
     * @param type     反馈类型, "问题" 或 "建议"
     * @param content  反馈内容
     * @param mobile   联系电话
     * @param listener 回调(主线程)
     */
    public void feedback(final String type, final String content, final String mobile,
                         final OnEmptyResultListener listener) {
        mDisposable.add(Observable.create(new ExceptionHandleSubscribe<Boolean>() {
            @Override
            public void onSubscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                // The current user's id is read inside the subscription, so it is read on the io
                // thread at subscribe time.
                String userId = App.getInstance().getCurrentUser().getUserId();
                // 参数顺序按 EcgWebServiceImpl.addAdvice(adviceType, adviceTitle, content, mobile, userId),
                // 反馈类型同时作为标题
                Boolean result = App.getInstance().getECGWebService()
                        .addAdvice(type, type, content, mobile, userId);
                // A null response counts as failure, so onNext always receives a non-null Boolean.
                emitter.onNext(result != null && result);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean isSuccess) {
                        if (isSuccess) {
                            listener.onSuccess();
                        } else {
                            // A false result carries no exception of its own, so the listener gets
                            // an empty Throwable with no message.
                            listener.onFailure(new Throwable());
                        }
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
