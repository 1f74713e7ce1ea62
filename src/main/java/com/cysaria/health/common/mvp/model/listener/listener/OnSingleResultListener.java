/*
 * Callbacks for a single typed result. Success resets the failed count. Failure runs the shared
 * handling, prints the trace and, for an UnknownHostException, shows a network-error toast.
 */
package com.cysaria.health.common.mvp.model.listener.listener;

import com.cysaria.health.common.utils.ToastUtil;

import java.net.UnknownHostException;

public class OnSingleResultListener<T> extends BaseResultListener{

    public void onSuccess(T data){
        cleanFailedCount();
    }

    public void onFailure(Throwable throwable){
        addFailed(throwable);

        if(throwable != null) {
            throwable.printStackTrace();
        }

        if (throwable != null && throwable instanceof UnknownHostException){
            ToastUtil.showToast("网络连接异常,请检查网络设置");
        }
    }

    public void dataIsNotAvailable(){
    }
}
