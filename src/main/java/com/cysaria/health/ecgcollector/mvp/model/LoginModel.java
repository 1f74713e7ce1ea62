/*
 * Logs a hospital user in, either through the ECG web service or, without network, against the
 * user saved in the local database, and asks the version API for upgrade information. Each call
 * builds an RxJava stream whose work runs on a background scheduler and whose result reaches the
 * caller's listener on the Android main thread, and each subscription is added to the inherited
 * mDisposable. A successful online login copies the server's user record into a local User, saves
 * it with UserDBManager and hands it to App as the current user. The last-login date it stamps
 * there is what the offline login later checks against its 30-day limit.
 */
package com.cysaria.health.ecgcollector.mvp.model;

import android.text.TextUtils;

import com.jallavex.ksoap.client.electronical.entity.EcgHospitalInfo;
import com.jallavex.ksoap.client.electronical.entity.EcgInfos;
import com.jallavex.ksoap.client.electronical.entity.EcgUserInfo;
import com.cysaria.health.common.db.user.UserDBManager;
import com.cysaria.health.common.entity.WSResult;
import com.cysaria.health.common.entity.user.User;
import com.cysaria.health.common.libs.rxjava.ExceptionHandleSubscribe;
import com.cysaria.health.common.mvp.BaseModel;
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

public class LoginModel extends BaseModel{

    public LoginModel() {}

    /**
     * 说明: 检查账户是否正确
     * */
    public void login(final String account, final String password, final OnSingleResultListener<WSResult> listener){
        // The web-service call blocks, so it runs inside Observable.create on the io scheduler.
        // The outcomes checked here are all sent through onNext as a WSResult rather than as
        // errors, so the caller tells success from failure by the result text.
        mDisposable.add(Observable.create(new ExceptionHandleSubscribe<WSResult>() {

            @Override
            public void onSubscribe(ObservableEmitter<WSResult> emitter) throws Exception {
                EcgInfos ecgInfos = App.getInstance().getECGWebService().login(account,password);
                if( (ecgInfos != null) && (ecgInfos.getUserInfo() != null) ){
                    // Zero and positive states count as success. For example, state -2 becomes the
                    // result text "error:-2".
                    if(ecgInfos.getUserInfo().getState() < 0){
                        //状态为负数表示登录失败, 返回错误状态码
                        Integer state =  ecgInfos.getUserInfo().getState();
                        emitter.onNext(WSResult.get("error:"+state));
                    } else {
                        //获取连接成功
                        EcgUserInfo userInfo = ecgInfos.getUserInfo();
                        //将用户信息转化为本地的用户信息
                        User localHospitalUser = new User();
                        // A fresh User is filled from the server record, so any field not copied
                        // here is unset on the object passed to updateUser. The remote hospital
                        // fields, for example, stay unset when the server sends no hospital list.
                        localHospitalUser.setUserId(userInfo.getId());
                        localHospitalUser.setUserName(userInfo.getUserName());
                        localHospitalUser.setPassword(userInfo.getPassword());
                        localHospitalUser.setRealName(userInfo.getRealName());
                        localHospitalUser.setHospitalId(userInfo.getHospitalId());
                        localHospitalUser.setHospitalName(userInfo.getHospitalName());
                        localHospitalUser.setMobileNumber(userInfo.getMobile());
                        //获取远程医院的信息
                        List<EcgHospitalInfo> list = ecgInfos.getEcgHospitalInfo();
                        if( (list != null) && (!list.isEmpty()) ){
                            // Only the first remote hospital in the list is used; any further
                            // entries are ignored.
                            EcgHospitalInfo remoteHospitalInfo = list.get(0);
                            localHospitalUser.setRemoteHospitalId(remoteHospitalInfo.getId());
                            localHospitalUser.setRemoteHospitalName(remoteHospitalInfo.getTitle());
                        }

                        //用户的最后登录日期
                        localHospitalUser.setLastLoginDate(
                                DateUtil.transformDateTime(new Date(), "yyyy-MM-dd")
                        );

                        //将默认的数据加载进入数据库
                        initDefaultTemplateDB();

                        //加入本地数据库
                        UserDBManager.getInstance().updateUser(localHospitalUser);

                        //设置全局变量, 表示当前的用户
                        App.getInstance().setLocalHospitalUser(localHospitalUser);

                        // The user is saved and handed to App.setLocalHospitalUser before success
                        // is emitted, so both are done by the time the listener's onSuccess runs.
                        // The last-login date is stored as yyyy-MM-dd text, which
                        // loginWithoutNetwork parses back.
                        emitter.onNext(WSResult.get("success:"));
                    }
                } else {
                    // A null reply, or a reply without user info, is reported with the fixed code
                    // 404 instead of a server state.
                    emitter.onNext(WSResult.get("error:404"));
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<WSResult>() {
                    @Override
                    public void onNext(WSResult wsResult) {
                        // Runs on the main thread because of observeOn. The listener gets the
                        // WSResult whether it carries success or an error code.
                        listener.onSuccess(wsResult);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Errors that reach the observer are passed to onFailure with the original
                        // throwable.
                        listener.onFailure(throwable);
                    }

                    @Override
                    public void onComplete() {
                        // Completion is forwarded as a failure with an empty Throwable that
                        // carries no message.
                        listener.onFailure(new Throwable());
                    }
                }));
    }

    /**
     * 初始化默认的数据库中的模板, 目前没有需要初始化的内容
     * */
    private void initDefaultTemplateDB() {
    }

    /**
     * 无网络情况下的登录
     * */
    public void loginWithoutNetwork(final String userName, final String password, final OnEmptyResultListener listener){
        // Offline path: checks the name, the password and the age of the last online login against
        // the locally stored user. Every rejection is delivered as an error whose message text the
        // listener receives.
        mDisposable.add(Observable.create(new ExceptionHandleSubscribe<Boolean>() {

            @Override
            public void onSubscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                //从数据库中获取用户的信息,如果存在该用户,则只有30天之内的登录才生效
                User user = UserDBManager.getInstance().getUserByName(userName);
                // A name with no stored user fails at once, since this check can only confirm a
                // user saved earlier by the online login.
                if( user == null ){
                    emitter.onError(new Throwable("无网络连接, 登录失败"));
                } else {
                    String prePassword = user.getPassword();
                    // An empty or null stored password never matches, not even an empty input. The
                    // comparison is exact and case-sensitive.
                    if( !TextUtils.isEmpty(prePassword) && prePassword.equals(password) ){
                        //密码正确
                        String lastLoginDate = user.getLastLoginDate();
                        Date date = DateUtil.transformTime(lastLoginDate);
                        // The last-login text is parsed and compared with now. A spacing of
                        // exactly 30 is still accepted; only values above 30 reject the login.
                        if( DateUtil.getTwoDateSpacing(date, new Date()) > 30 ){
                            //已经超出了30天,则认为登录是失败的,而且是没有网络的
                            emitter.onError(new Throwable("登录凭证过期,请联网重新登录"));
                        } else {
                            //未超出,可以认为这种登录认证可以
                            App.getInstance().setLocalHospitalUser(user);

                            //将默认的数据加载进入数据库
                            initDefaultTemplateDB();

                            // The stored user is handed to App before success is emitted, so the
                            // listener can rely on it being set.
                            emitter.onNext(true);
                        }
                    } else {
                        emitter.onError(new Throwable("账号或者密码错误"));
                    }
                }
            }
        })
                .subscribeOn(Schedulers.io())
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
                        // Each rejection above arrives here, with its message in the throwable.
                        listener.onFailure(throwable);
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

    /**
     * 检查升级信息
     * */
    public void checkUpgradeVersion(final OnSingleResultListener<VersionResponse> listener){
        // The version request comes as an Observable from ApiManager, so no Observable.create is
        // needed. A null response is turned into a failure, and completion is ignored because
        // onNext has already answered the listener.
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
