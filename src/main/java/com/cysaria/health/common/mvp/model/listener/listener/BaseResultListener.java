/*
 * Package-private base of the result listeners. Success callbacks reset the application's failed
 * count. Failure callbacks print the throwable and, for a LoginException, start a new login
 * through the application.
 */
package com.cysaria.health.common.mvp.model.listener.listener;

import com.cysaria.health.common.GlobalApplication;

import javax.security.auth.login.LoginException;

/**
 * Model层所有数据请求的回调监听器,通过全局变量控制token是否过期
 */
class BaseResultListener {

    void cleanFailedCount(){
        GlobalApplication.getInstance().cleanFailedCount();
    }

    void addFailed(Throwable throwable){
        if (throwable != null){
            throwable.printStackTrace();

            if (throwable instanceof LoginException){//登录发生的异常.表示身份验证过期
                GlobalApplication.getInstance().reLogin();
            }
        }
    }
}
