/*
 * Shows the account security screen as a QMUI grouped list in two sections: one with the user name
 * and bound mobile number, one with a change-password entry. Both tap handlers read the current
 * user's mobile number at tap time and branch on whether it is empty. With no number, the mobile
 * row opens BindMobileActivity and the password row opens UnBindMobileActivity; with a number,
 * they open CurrentMobileActivity and ResetPasswordActivity. onResume refreshes the displayed
 * number so a binding made on another screen appears on return. No presenter is used.
 */
package com.cysaria.health.ecgcollector.ui.activities.settings;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;

import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;
import com.cysaria.health.common.mvp.BasePresenter;
import com.cysaria.health.common.ui.activities.BaseActivity;
import com.cysaria.health.ecgcollector.R;
import com.cysaria.health.ecgcollector.app.App;

public class SecurityCenterActivity extends BaseActivity {
    private QMUIGroupListView mGroupListView;
    private QMUICommonListItemView mMobileItem;

    /**
     * Request code passed to startActivityForResult when the binding screen is launched.
     */
    private final int REQUEST_CODE_LAUNCH_BIND_MOBILE = 1101;

    @Override
    protected BasePresenter initPresenter() {
        // Returning null gives this screen no presenter; it reads user data straight from App.
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_center);

        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        String mobileNumber = App.getInstance().getCurrentUser().getMobileNumber();
        // Only a non-empty number is written, so if nothing was bound the red "未绑定" label set in
        // initViews stays. The null check skips the update if the item has not been created.
        if (!TextUtils.isEmpty(mobileNumber) && mMobileItem != null) {
            mMobileItem.setDetailText(mobileNumber);
        }
    }

    private void initViews() {
        mGroupListView = findViewById(R.id.groupListView);
        QMUIGroupListView.Section accountSection = QMUIGroupListView.newSection(this);

        QMUICommonListItemView accountItem = mGroupListView.createItemView("账号");
        // getDimensionPixelOffset already returns pixels, so the size is applied with
        // COMPLEX_UNIT_PX to avoid scaling it a second time.
        accountItem.getDetailTextView().setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimensionPixelOffset(R.dimen.sp_15));
        accountItem.setDetailText(App.getInstance().getCurrentUser().getUserName());

        mMobileItem = mGroupListView.createItemView("手机号");
        mMobileItem.getDetailTextView().setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimensionPixelOffset(R.dimen.sp_15));
        String mobileNumber = App.getInstance().getCurrentUser().getMobileNumber();
        // An empty or null number shows "未绑定" coloured over its whole length by a
        // ForegroundColorSpan; SPAN_EXCLUSIVE_EXCLUSIVE keeps the span from spreading to text
        // inserted at either end.
        if (TextUtils.isEmpty(mobileNumber)) {
            SpannableString unbindStr = new SpannableString("未绑定");
            unbindStr.setSpan(new ForegroundColorSpan(Color.parseColor("#FF3636")), 0, unbindStr.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mMobileItem.setDetailText(unbindStr);
        } else {
            mMobileItem.setDetailText(mobileNumber);
        }
        mMobileItem.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        // The account row gets a null listener, so tapping it does nothing.
        accountSection.addItemView(accountItem, null)
                .addItemView(mMobileItem, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Read again on each tap rather than reusing the value from initViews, so
                        // a binding made since then picks the right screen.
                        String mobileNumber = App.getInstance().getCurrentUser().getMobileNumber();
                        if (TextUtils.isEmpty(mobileNumber)) {
                            startActivityForResult(new Intent(SecurityCenterActivity.this, BindMobileActivity.class),
                                    REQUEST_CODE_LAUNCH_BIND_MOBILE);
                        } else {
                            startActivity(new Intent(SecurityCenterActivity.this, CurrentMobileActivity.class));
                        }
                    }
                }).addTo(mGroupListView);

        QMUIGroupListView.Section resetPasswordSection = QMUIGroupListView.newSection(this);
        QMUICommonListItemView itemView = mGroupListView.createItemView("更改密码");
        itemView.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        resetPasswordSection.addItemView(itemView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mobileNumber = App.getInstance().getCurrentUser().getMobileNumber();
                // Changing the password needs a bound number because ResetPasswordActivity
                // requests a verification code for it; without one the user goes to
                // UnBindMobileActivity instead.
                if (TextUtils.isEmpty(mobileNumber)) {
                    startActivity(new Intent(SecurityCenterActivity.this, UnBindMobileActivity.class));
                } else {
                    startActivity(new Intent(SecurityCenterActivity.this, ResetPasswordActivity.class));
                }
            }
        }).addTo(mGroupListView);
    }
}
