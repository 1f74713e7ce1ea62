/*
 * Checks whether an app update is available by fetching version data through ApiManager on the io
 * scheduler and passing it to the listener on the main thread. The subscription is kept in
 * mDisposable.
 */
package com.cysaria.health.ecgcollector.mvp.model.mine;

import com.cysaria.health.common.mvp.BaseModel;
import com.cysaria.health.common.mvp.model.listener.listener.OnSingleResultListener;
import com.cysaria.health.common.retrofit.response.VersionResponse;
import com.cysaria.health.ecgcollector.retrofit.ApiManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

public class SettingsModel extends BaseModel {

    /**
     * 检测版本是否需要更新
     *
     * @param listener 回调
     */
    public void checkUpgradeVersion(final OnSingleResultListener<VersionResponse> listener) {
        mDisposable.add(ApiManager.getInstance().getVersion()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<VersionResponse>() {
                    @Override
                    public void onNext(VersionResponse versionResponse) {
                        // A null response is reported as a failure with a bare Throwable that
                        // carries no message, so onFailure cannot rely on the message.
                        if (versionResponse != null) {
                            listener.onSuccess(versionResponse);
                        } else {
                            listener.onFailure(new Throwable());
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        listener.onFailure(throwable);
                    }

                    // The listener is called only from onNext or onError; completion needs no
                    // action.
                    @Override
                    public void onComplete() {

                    }
                }));
    }
}
