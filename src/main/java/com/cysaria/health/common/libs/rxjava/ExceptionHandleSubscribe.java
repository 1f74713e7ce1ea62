/*
 * Wraps an emission routine as an RxJava ObservableOnSubscribe. Subclasses emit from onSubscribe,
 * and any Exception it throws ends the stream: as an error, or as a completion if the downstream
 * has already disposed.
 */
package com.cysaria.health.common.libs.rxjava;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * 描述:订阅函数，主要处理异常事件的封装使其能够正常抛出
 */

public abstract class ExceptionHandleSubscribe<T> implements ObservableOnSubscribe<T> {

    @Override
    public void subscribe(ObservableEmitter<T> emitter) throws Exception {
        try {

            onSubscribe(emitter);

        } catch (Exception e) {
            // 已切断订阅时不再发送错误,直接结束
            if (emitter.isDisposed()){
                // In RxJava 2, onError on a disposed emitter is not dropped but sent to the global
                // RxJavaPlugins error handler. Completing instead lets the late exception end
                // quietly.
                emitter.onComplete();
            }else{
                emitter.onError(e);
            }

        }
    }

    public abstract void onSubscribe(ObservableEmitter<T> emitter) throws Exception;
}
