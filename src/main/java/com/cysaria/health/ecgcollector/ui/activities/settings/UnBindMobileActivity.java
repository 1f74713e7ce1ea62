/*
 * Holds a single button that opens BindMobileActivity and then closes this screen. It uses no
 * presenter, so initPresenter returns null.
 */
package com.cysaria.health.ecgcollector.ui.activities.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cysaria.health.common.mvp.BasePresenter;
import com.cysaria.health.common.ui.activities.BaseActivity;
import com.cysaria.health.ecgcollector.R;

/**
 * 功能：未绑定手机界面
 */

public class UnBindMobileActivity extends BaseActivity {
    @Override
    protected BasePresenter initPresenter() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_un_bind_mobile);
        initViews();
    }

    protected void initViews() {
        findViewById(R.id.btn_bind_mobile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(UnBindMobileActivity.this, BindMobileActivity.class));
                // onBackPressed finishes this activity right after the bind screen starts, so
                // backing out of that screen does not come back here.
                onBackPressed();
            }
        });
    }

}
