/*
 * Shows the current user's mobile number and offers a button that hands over to BindMobileActivity
 * to change it.
 */
package com.cysaria.health.ecgcollector.ui.activities.settings;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cysaria.health.common.mvp.BasePresenter;
import com.cysaria.health.common.ui.activities.BaseActivity;
import com.cysaria.health.ecgcollector.R;
import com.cysaria.health.ecgcollector.app.App;

public class CurrentMobileActivity extends BaseActivity {

    private TextView mMobileTv;

    /**
     * No presenter is needed, because this screen only reads the current user from App.
     */
    @Override
    protected BasePresenter initPresenter() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_current_mobile);

        initViews();
    }

    @SuppressLint("SetTextI18n")
    protected void initViews() {
        mMobileTv = findViewById(R.id.tv_mobile);
        String mobileNumber = App.getInstance().getCurrentUser().getMobileNumber();
        // The text is built once in onCreate, so it is not refreshed if the number changes while
        // this screen stays open.
        mMobileTv.setText("当前手机号 " + mobileNumber);
        findViewById(R.id.btn_update_mobile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bind screen is started and this one is closed, so returning from the bind
                // screen skips this screen and its number cannot be left outdated behind it.
                startActivity(new Intent(CurrentMobileActivity.this, BindMobileActivity.class));
                onBackPressed();
            }
        });
    }
}
