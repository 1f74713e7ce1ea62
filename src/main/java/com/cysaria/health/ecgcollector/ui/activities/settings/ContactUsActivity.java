/*
 * Opens an external chat through a URL intent as soon as it is created, with no layout of its own,
 * and then closes itself.
 */
package com.cysaria.health.ecgcollector.ui.activities.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.cysaria.health.common.mvp.BasePresenter;
import com.cysaria.health.common.ui.activities.BaseActivity;
import com.cysaria.health.common.utils.ToastUtil;

public class ContactUsActivity extends BaseActivity {
    @Override
    protected BasePresenter initPresenter() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            //调用QQ客服
            String url = "mqqwpa://im/chat?chat_type=wpa&uin=123456789";
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            // If starting the activity throws, for example because nothing handles the URL, the
            // error is logged and the user is asked to check that the chat app is installed. The
            // screen closes either way.
            e.printStackTrace();
            ToastUtil.showToast("请检查是否安装QQ");
        }
        onBackPressed();
    }
}
