/*
 * Shows short toasts. install creates one shared Toast from the Application, and later messages
 * reuse it, changing its text instead of queueing new toasts. Until install runs, or after
 * recycle, the shared-toast methods do nothing. The Context overload creates a fresh toast each
 * time.
 */
package com.cysaria.health.common.utils;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.regex.Pattern;

public class ToastUtil {

    private static Toast mToast;

    @SuppressLint("ShowToast")
    public static void install(Application context) {
        if (mToast == null) {
            mToast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
        }
    }

    public static void showToast(String msg) {
        if (mToast != null) {
            mToast.setText(msg);
            mToast.show();
        }
    }

    public static void cancelToast() {
        if (mToast != null) {
            mToast.cancel();
        }
    }

    public static void showToast(Context context,String msg) {
        if(!TextUtils.isEmpty(msg)) {
            Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
        }

    }

    public static void recycle() {
        if (mToast != null) {
            mToast.cancel();
        }
        mToast = null;
    }

    /**
     *只有当msg中全部为中文时才显示，否则不显示弹窗
     *
     * @param msg
     */
    public static void showToastWhenCN(String msg) {

        try {
            // The message matches only if every character is in the CJK unified range, is Unicode
            // punctuation or is whitespace. So "保存成功！" shows, but "保存 ok" does not.
            if(!TextUtils.isEmpty(msg) && Pattern.matches("[\\u4e00-\\u9fa5\\p{P}\\s]+",msg)) {
                showToast(msg);

            }
        }catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * 只有当msg中全部为中文时才显示，否则显示unmatchCNShowStr
     *
     * @param msg
     * @param unmatchCNShowStr
     */
    public static void showToastWhenCN(String msg, String unmatchCNShowStr) {
        try {
            // An empty msg shows nothing, not even unmatchCNShowStr.
            if(!TextUtils.isEmpty(msg)) {
                if(Pattern.matches("[\\u4e00-\\u9fa5\\p{P}\\s]+",msg)) {
                    showToast(msg);
                } else {
                    showToast(unmatchCNShowStr);
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

    }

}
