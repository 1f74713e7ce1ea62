/*
 * Callback base for the result of a permission request; both denial cases show the given notice as
 * a toast unless overridden.
 */
package com.cysaria.health.common.rxpermissions;

import android.content.Context;

import com.cysaria.health.common.utils.ToastUtil;

/**
 * 申请权限业务处理结果监听器
 */

public abstract class OnRequestPermissionListener {


    /**
     * 已授权
     */
    public abstract boolean onGrantedPermission();

    /**
     * 已拒绝
     */
    public void onDeniedPermission(Context context, String deniedNotify) {
        // Default reaction to a denial that may be asked for again: a toast with the given text.
        ToastUtil.showToast(context, deniedNotify);
    }

    /**
     * 已拒绝还不再提示
     */
    public void onDeniedPermissionWithAskNeverAgain(Context context, String deniedNotify) {
        // Same toast as a plain denial; override to show something different, such as a hint to
        // open settings.
        ToastUtil.showToast(context, deniedNotify);
    }

    /**
     * 业务执行错误
     */
    public void onError() {

    }
}
