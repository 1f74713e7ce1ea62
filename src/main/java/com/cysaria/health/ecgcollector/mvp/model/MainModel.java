/*
 * Re-checks the already logged-in current user from App against the ECG web service and fetches
 * upgrade information. If the service gives no answer within 2.5 seconds, it falls back to an
 * offline check of the last login date. The online check changes the current User in place, saves
 * it with UserDBManager and stamps a new last-login date, which is the date the offline check
 * reads. Results reach the listener on the main thread, and each subscription is added to the
 * inherited mDisposable.
 */
package com.cysaria.health.ecgcollector.mvp.model;

import com.jallavex.ksoap.client.electronical.entity.EcgHospitalInfo;
import com.jallavex.ksoap.client.electronical.entity.EcgInfos;
import com.jallavex.ksoap.client.electronical.entity.EcgUserInfo;
import com.cysaria.health.common.db.user.UserDBManager;
import com.cysaria.health.common.entity.user.User;
import com.cysaria.health.common.libs.rxjava.ExceptionHandleSubscribe;
import com.cysaria.health.common.mvp.model.listener.listener.OnEmptyResultListener;
import com.cysaria.health.common.mvp.model.listener.listener.OnSingleResultListener;
import com.cysaria.health.common.retrofit.response.VersionResponse;
import com.cysaria.health.common.utils.date.DateUtil;
import com.cysaria.health.ecgcollector.app.App;
import com.cysaria.health.ecgcollector.retrofit.ApiManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class MainModel extends CaseHandlerModel{

    private final String VERSION_UPGRADE_APK_FILENAME = "version-upgrade.apk";

    public MainModel(){}

    /**
     * 在有网络的情况下检查用户是否可以登录成功
     * */
    public void loginInNetwork(final OnEmptyResultListener listener){
        // Expects App.getCurrentUser() to return a user, since its stored name and password are
        // sent again as they are; with no user the call throws before the service is reached.
        mDisposable.add(Observable.create(new ExceptionHandleSubscribe<Boolean>() {

            @Override
            public void onSubscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                //账户与用户密码保持不变
                User currentUser = App.getInstance().getCurrentUser();
                String userName = currentUser.getUserName();
                String password = currentUser.getPassword();

                EcgInfos ecgInfo = App.getInstance().getECGWebService().login(userName, password);
                // A null reply, missing user info and a negative state all collapse into one plain
                // false, with no state code passed on.
                if( (ecgInfo != null) && (ecgInfo.getUserInfo() != null) && (ecgInfo.getUserInfo().getState() >= 0) ){
                    //更新用户的信息
                    EcgUserInfo userInfo = ecgInfo.getUserInfo();
                    // The existing User object is changed in place, so fields not copied here keep
                    // their previous values. This covers the mobile number, and the remote
                    // hospital when the list is empty.
                    currentUser.setUserId(userInfo.getId());
                    currentUser.setUserName(userInfo.getUserName());
                    currentUser.setPassword(userInfo.getPassword());
                    currentUser.setRealName(userInfo.getRealName());
                    currentUser.setHospitalId(userInfo.getHospitalId());
                    currentUser.setHospitalName(userInfo.getHospitalName());
                    //获取远程医院的信息
                    List<EcgHospitalInfo> list = ecgInfo.getEcgHospitalInfo();
                    if( (list != null) && (!list.isEmpty()) ){
                        EcgHospitalInfo remoteHospitalInfo = list.get(0);
                        currentUser.setRemoteHospitalId(remoteHospitalInfo.getId());
                        currentUser.setRemoteHospitalName(remoteHospitalInfo.getTitle());
                    }
                    //用户的最后登录日期
                    currentUser.setLastLoginDate(
                            DateUtil.transformDateTime(new Date(), "yyyy-MM-dd")
                    );
                    // The refreshed user is saved before true is emitted.
                    UserDBManager.getInstance().updateUser(currentUser);
                    emitter.onNext(true);
                } else {
                    emitter.onNext(false);
                }

            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .timeout(2500L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean isSuccess) {
                        // Disposing first stops any later completion or timeout from reaching this
                        // observer, so the listener is answered once.
                        this.dispose();
                        if(isSuccess){
                            listener.onSuccess();
                        } else {
                            listener.onFailure(new Throwable());
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        this.dispose();
                        // Only a timeout counts as no network and switches to the offline date
                        // check with the same listener. Every other error, including exceptions
                        // from the service call, goes straight to onFailure.
                        if( (throwable != null) && (throwable instanceof TimeoutException) ){
                            //网络超时,请求失败,这里的状态应该是没有网络
                            loginWithoutNetwork(listener);
                        } else {
                            listener.onFailure(throwable);
                        }
                    }

                    @Override
                    public void onComplete() {
                        this.dispose();
                        // Completion with no value is reported as a failure carrying no message.
                        listener.onFailure(new Throwable());
                    }
                }));
    }

    /**
     * 在程序中没有网络连接的情况下, 可以认为只要用户之前的30天之内已经有登录过, 那么就可以访问
     * */
    public void loginWithoutNetwork(final OnEmptyResultListener listener){
        // Needs no server: access is allowed when DateUtil.getTwoDateSpacing between the current
        // user's stored last-login date and now is at most 30.
        mDisposable.add(Observable.create(new ExceptionHandleSubscribe<Boolean>() {

            @Override
            public void onSubscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                //获取用户的最后登录的时间, 这里应该可以认为类中已经有必定可以承载的值
                User currentUser = App.getInstance().getCurrentUser();
                String lastLoginDate = currentUser.getLastLoginDate();
                Date date = DateUtil.transformTime(lastLoginDate);
                // A spacing of exactly 30 still passes, while 31 emits false and the listener gets
                // onFailure.
                if( DateUtil.getTwoDateSpacing(date, new Date()) > 30 ){
                    //已经超出了30天,则可以认为用户不可以继续使用了
                    emitter.onNext(false);
                } else {
                    //未超出
                    emitter.onNext(true);
                }
            }
        })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean isSuccess) {
                        if(isSuccess){
                            listener.onSuccess();
                        } else {
                            listener.onFailure(new Throwable());
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        listener.onFailure(throwable);
                    }

                    @Override
                    public void onComplete() {
                        listener.onFailure(new Throwable());
                    }
                }));
    }

    /**
     * 检查升级信息
     * */
    public void checkUpgradeVersion(final OnSingleResultListener<VersionResponse> listener){
        // Same upgrade query as on the login model. A null response becomes a failure and
        // completion is ignored.
        mDisposable.add(ApiManager.getInstance().getVersion()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<VersionResponse>() {
                    @Override
                    public void onNext(VersionResponse versionResponse) {
                        if(versionResponse != null ){
                            listener.onSuccess(versionResponse);
                        } else {
                            listener.onFailure(new Throwable());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        listener.onFailure(e);
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }
}
