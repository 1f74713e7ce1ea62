/*
 * Lets the current user bind or change a mobile number with a verification code, acting as the
 * view that BindMobilePresenter calls back. The get-code click checks the typed number, records it
 * in mOperateMobileNumber and asks the presenter to send a code. The presenter then calls
 * showCountDownResult on each tick and showCountDownComplete at the end. The confirm click reaches
 * bindMobile only after a tick has set isVerificationCodeRequested and while the field still holds
 * the recorded number. On success the new number is written to the in-memory user and the user
 * database, and the screen closes with RESULT_OK.
 */
package com.cysaria.health.ecgcollector.ui.activities.settings;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.cysaria.health.common.GlobalApplication;
import com.cysaria.health.common.db.user.UserDBManager;
import com.cysaria.health.common.ui.activities.BaseActivity;
import com.cysaria.health.common.utils.CommonUtil;
import com.cysaria.health.common.utils.NetworkUtil;
import com.cysaria.health.common.utils.ToastUtil;
import com.cysaria.health.common.widget.bar.NormalTitleBar;
import com.cysaria.health.ecgcollector.R;
import com.cysaria.health.ecgcollector.app.App;
import com.cysaria.health.ecgcollector.mvp.presenter.mine.BindMobilePresenter;
import com.cysaria.health.ecgcollector.mvp.view.mine.BindMobileView;

public class BindMobileActivity extends BaseActivity<BindMobileView, BindMobilePresenter> implements BindMobileView {

    private EditText mMobileEt;
    private EditText mCodeEt;
    private TextView mGetCodeTvBtn;

    private QMUITipDialog mDialog;
    private String mOperateMobileNumber; //记录用户当前可能操作或填写的手机号码：获取验证码或者确认更改手机号码
    /**
     * Set on any countdown tick, i.e. only after a code was sent; cleared whenever a new number is
     * recorded for a code.
     */
    private boolean isVerificationCodeRequested = false;

    @Override
    protected BindMobilePresenter initPresenter() {
        return new BindMobilePresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_mobile);
        initView();
        initListener();
    }

    /**
     * The title depends on whether the user already has a number: an empty one means a first
     * binding, otherwise a change.
     */
    private void initView() {
        NormalTitleBar titleBar = findViewById(R.id.titleBar);
        String mobileNumber = App.getInstance().getCurrentUser().getMobileNumber();
        if (TextUtils.isEmpty(mobileNumber)) {
            titleBar.setTitle("绑定手机号");
        } else {
            titleBar.setTitle("更改手机号");
        }

        mMobileEt = findViewById(R.id.edit_mobile);
        mCodeEt = findViewById(R.id.edit_code);
        mGetCodeTvBtn = findViewById(R.id.tv_btn_get_code);
    }

    private void initListener() {
        mGetCodeTvBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number and flag are reset before any check, so every click, even one
                // rejected below, needs a new countdown tick before confirm will pass.
                mOperateMobileNumber = mMobileEt.getText().toString().trim();
                isVerificationCodeRequested = false;
                if (TextUtils.isEmpty(mOperateMobileNumber)) {
                    ToastUtil.showToast("请先填写手机号");
                    return;
                }
                if (!CommonUtil.isMobileNumber(mOperateMobileNumber)) {
                    ToastUtil.showToast("手机号格式有误");
                    return;
                }
                String preMobileNumber = App.getInstance().getCurrentUser().getMobileNumber();
                // Asking for a code for the number already bound is refused; an empty stored
                // number skips this check.
                if (!TextUtils.isEmpty(preMobileNumber) && preMobileNumber.equals(mOperateMobileNumber)) {
                    ToastUtil.showToast("您已经绑定了该手机号");
                    return;
                }
                if (NetworkUtil.isNetWorkConnected()) {
                    // The button stays hidden behind the loading view until the first countdown
                    // tick or a -1 failure result shows it again, which blocks repeat requests
                    // while one is pending.
                    mGetCodeTvBtn.setVisibility(View.GONE);
                    findViewById(R.id.loading_view).setVisibility(View.VISIBLE);
                    mPresenter.requestVerificationCode(mOperateMobileNumber);
                } else {
                    ToastUtil.showToast(GlobalApplication.getInstance().getResources().getString(R.string.network_unconnected));
                }
            }
        });

        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String currentMobileNumber = mMobileEt.getText().toString().trim();
                if (TextUtils.isEmpty(currentMobileNumber)) {
                    ToastUtil.showToast("请先填写手机号");
                    return;
                }
                if (!CommonUtil.isMobileNumber(currentMobileNumber)) {
                    ToastUtil.showToast("手机号格式有误");
                    return;
                }
                String preMobileNumber = App.getInstance().getCurrentUser().getMobileNumber();
                if (!TextUtils.isEmpty(preMobileNumber) && preMobileNumber.equals(currentMobileNumber)) {
                    ToastUtil.showToast("您已经绑定了该手机号");
                    return;
                }
                // Both conditions come from the get-code path: a recorded number, and at least one
                // countdown tick since it was recorded.
                if (TextUtils.isEmpty(mOperateMobileNumber) || !isVerificationCodeRequested) {
                    ToastUtil.showToast("未获取验证码");
                    return;
                }
                // The code belongs to the recorded number, so a number edited after sending is
                // rejected here.
                if (!currentMobileNumber.equals(mOperateMobileNumber)) {
                    ToastUtil.showToast("当前手机号和获取验证码的手机号不一致");
                    return;
                }
                // Unlike the number, the code is not trimmed, so surrounding spaces count toward
                // its length.
                String verificationCode = mCodeEt.getText().toString();
                if (TextUtils.isEmpty(verificationCode)) {
                    ToastUtil.showToast("请输入验证码");
                    return;
                }
                // Only a minimum length is checked: "12345" is rejected, while "123456" or
                // anything longer goes to the presenter.
                if (verificationCode.length() < 6) {
                    ToastUtil.showToast("验证码应为6位数字");
                    return;
                }
                mPresenter.bindMobile(currentMobileNumber, verificationCode);
            }
        });
    }

    //=========================  implements Bind Mobile View Interface  =============================//
    @Override
    public void showLoading() {
        // Built on the first call and reused by later ones until onDestroy clears it.
        if (mDialog == null) {
            mDialog = new QMUITipDialog.Builder(this)
                    .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                    .setTipWord("正在绑定中...")
                    .create(false);
        }
        mDialog.show();
    }

    @Override
    public void hideLoading() {
        if (mDialog != null && mDialog.isShowing()) mDialog.dismiss();
    }

    @Override
    public void showCountDownResult(int result) {
        // -1 is the failure signal; the loading view is swapped back for the button so the user
        // can ask again.
        if (result == -1) {
            findViewById(R.id.loading_view).setVisibility(View.GONE);
            mGetCodeTvBtn.setVisibility(View.VISIBLE);
            ToastUtil.showToast("验证码发送失败");
        } else {
            // This is true only on the first tick after a request, while the button is still
            // hidden. The button is shown again but made unclickable, so no second code can be
            // requested during the countdown.
            if (mGetCodeTvBtn.getVisibility() != View.VISIBLE) {
                findViewById(R.id.loading_view).setVisibility(View.GONE);
                mGetCodeTvBtn.setVisibility(View.VISIBLE);
                mGetCodeTvBtn.setClickable(false);
            }
            isVerificationCodeRequested = true;
            String countdownNotifyStr;
            // Values above 60 are split into minutes and seconds. For example, 125 gives 125 / 60
            // = 2 and 125 - 120 = 5, so the text is "2分5秒". A value of exactly 60 stays "60秒".
            if (result > 60) {
                int countdownMinute = result / 60;
                String countdownMinuteStr = countdownMinute + "分";
                int countdownSecond = result - countdownMinute * 60;
                String countdownSecondStr = countdownSecond + "秒";
                countdownNotifyStr = countdownMinuteStr + countdownSecondStr;
            } else {
                countdownNotifyStr = result + "秒";
            }
            mGetCodeTvBtn.setText(countdownNotifyStr);
        }
    }

    @Override
    public void showCountDownComplete() {
        // Restores the button in case no tick has shown it yet, and makes it clickable again so
        // the code can be resent.
        findViewById(R.id.loading_view).setVisibility(View.GONE);
        mGetCodeTvBtn.setVisibility(View.VISIBLE);
        mGetCodeTvBtn.setText("重新发送");
        mGetCodeTvBtn.setClickable(true);
    }

    @Override
    public void onBindMobileSuccess() {
        // The message is chosen from the number stored before the update below, so it tells a
        // first binding from a change.
        String mobileNumber = App.getInstance().getCurrentUser().getMobileNumber();
        if (TextUtils.isEmpty(mobileNumber)) {
            ToastUtil.showToast("绑定手机号成功");
        } else {
            ToastUtil.showToast("更改手机号成功");
        }
        // update currentUser mobile info.
        String currentMobileNumber = mMobileEt.getText().toString().trim();
        // Saves the trimmed field text on the shared current-user object, then persists that same
        // object through UserDBManager.
        App.getInstance().getCurrentUser().setMobileNumber(currentMobileNumber);
        UserDBManager.getInstance().updateUser(App.getInstance().getCurrentUser());
        // return response
        setResult(Activity.RESULT_OK);
        // RESULT_OK tells the caller that the number changed; onBackPressed then closes this
        // screen.
        onBackPressed();
    }

    @Override
    public void onBindMobileFailure() {
        // As on success, the stored number decides between the binding and the change wording.
        String mobileNumber = App.getInstance().getCurrentUser().getMobileNumber();
        if (TextUtils.isEmpty(mobileNumber)) {
            ToastUtil.showToast("绑定手机号失败");
        } else {
            ToastUtil.showToast("更改手机号失败");
        }
    }

    @Override
    public void onVerificationCodeError() {
        ToastUtil.showToast("验证码有误");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed and dropped only while it is showing.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog.cancel();
            mDialog = null;
        }
    }
}
