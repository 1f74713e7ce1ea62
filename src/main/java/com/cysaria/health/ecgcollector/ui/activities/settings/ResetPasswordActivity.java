/*
 * Changes the signed-in user's password in two steps. First the user enters the old and new
 * passwords and requests a verification code for the bound mobile number; then confirm sends both
 * passwords with that code. Both password fields get the same helpers: a clear button shown only
 * while the field has text, and an eye button that switches between masked and plain text.
 * showCountDownResult and showCountDownComplete turn the code button into a countdown and back,
 * and the first countdown tick sets the flag that confirm requires. On success the new password is
 * stored on the current user and in the local user database before the screen closes.
 */
package com.cysaria.health.ecgcollector.ui.activities.settings;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.cysaria.health.common.GlobalApplication;
import com.cysaria.health.common.db.user.UserDBManager;
import com.cysaria.health.common.listeners.SimpleTextWatcher;
import com.cysaria.health.common.ui.activities.BaseActivity;
import com.cysaria.health.common.utils.NetworkUtil;
import com.cysaria.health.common.utils.ToastUtil;
import com.cysaria.health.ecgcollector.R;
import com.cysaria.health.ecgcollector.app.App;
import com.cysaria.health.ecgcollector.mvp.presenter.mine.ResetPasswordPresenter;
import com.cysaria.health.ecgcollector.mvp.view.mine.ResetPasswordView;

public class ResetPasswordActivity extends BaseActivity<ResetPasswordView, ResetPasswordPresenter>
        implements ResetPasswordView {
    private EditText mOldPasswordEt;
    private View mOldPasswordCleanBtn;
    private ImageView mOldPasswordActionIvBtn;
    private EditText mNewPasswordEt;
    private View mNewPasswordCleanBtn;
    private ImageView mNewPasswordActionIvBtn;
    private EditText mCodeEt;
    private TextView mGetCodeTvBtn;
    private QMUITipDialog mDialog;
    /**
     * Set to true by the first countdown tick that is not -1 and never reset, so confirm refuses
     * to submit until a code has been requested on this screen.
     */
    private boolean isVerificationCodeRequested = false;

    @Override
    protected ResetPasswordPresenter initPresenter() {
        return new ResetPasswordPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);

        // initView must run first because initListener uses the views it looks up.
        initView();
        initListener();
        initData();
    }

    public void initView() {
        mOldPasswordEt = findViewById(R.id.et_old_password);
        mOldPasswordCleanBtn = findViewById(R.id.iv_btn_old_password_clean);
        mOldPasswordActionIvBtn = findViewById(R.id.iv_btn_old_password_action);

        mNewPasswordEt = findViewById(R.id.et_new_password);
        mNewPasswordCleanBtn = findViewById(R.id.iv_btn_new_password_clean);
        mNewPasswordActionIvBtn = findViewById(R.id.iv_btn_new_password_action);

        mCodeEt = findViewById(R.id.edit_code);
        mGetCodeTvBtn = findViewById(R.id.tv_btn_get_code);
    }

    public void initListener() {
        mOldPasswordEt.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // INVISIBLE rather than GONE keeps the clear button's space in the layout, so the
                // field does not shift as text appears or disappears.
                if (s.length() > 0) {
                    mOldPasswordCleanBtn.setVisibility(View.VISIBLE);
                } else {
                    mOldPasswordCleanBtn.setVisibility(View.INVISIBLE);
                }
            }
        });
        mOldPasswordEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On gaining focus the clear button appears only if the field has text; losing
                // focus hides it whatever the content.
                if (hasFocus) {
                    if (mOldPasswordEt.length() > 0) {
                        mOldPasswordCleanBtn.setVisibility(View.VISIBLE);
                    }
                } else {
                    mOldPasswordCleanBtn.setVisibility(View.INVISIBLE);
                }
            }
        });
        mOldPasswordCleanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOldPasswordEt.setText("");
            }
        });
        mOldPasswordActionIvBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-null transformation method means the text is masked: setting it to null
                // shows plain text with the visible icon, and the else branch restores masking
                // with the invisible icon.
                if (mOldPasswordEt.getTransformationMethod() != null) {
                    mOldPasswordEt.setTransformationMethod(null);
                    mOldPasswordActionIvBtn.setImageResource(R.drawable.ic_login_password_visible);
                } else {
                    mOldPasswordEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mOldPasswordActionIvBtn.setImageResource(R.drawable.ic_login_password_invisible);
                }
                // Moves the cursor to the end after switching modes so further typing appends.
                mOldPasswordEt.setSelection(mOldPasswordEt.getText().length());
            }
        });

        mNewPasswordEt.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                // 新密码中不允许输入空格
                String inputStr = s.toString();
                // Strips spaces anywhere, including pasted ones. setText re-enters this callback
                // with the cleaned text, which has no spaces, so it stops after one extra pass;
                // for example "ab c" becomes "abc" with the cursor after "c".
                if (inputStr.contains(" ")) {
                    inputStr = inputStr.replace(" ", "");
                    mNewPasswordEt.setText(inputStr);
                    mNewPasswordEt.setSelection(mNewPasswordEt.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                if (s.length() > 0) {
                    mNewPasswordCleanBtn.setVisibility(View.VISIBLE);
                } else {
                    mNewPasswordCleanBtn.setVisibility(View.INVISIBLE);
                }
            }
        });
        mNewPasswordEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (mNewPasswordEt.length() > 0) {
                        mNewPasswordCleanBtn.setVisibility(View.VISIBLE);
                    }
                } else {
                    mNewPasswordCleanBtn.setVisibility(View.INVISIBLE);
                }
            }
        });
        mNewPasswordCleanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNewPasswordEt.setText("");
            }
        });
        mNewPasswordActionIvBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mNewPasswordEt.getTransformationMethod() != null) {
                    mNewPasswordEt.setTransformationMethod(null);
                    mNewPasswordActionIvBtn.setImageResource(R.drawable.ic_login_password_visible);
                } else {
                    mNewPasswordEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mNewPasswordActionIvBtn.setImageResource(R.drawable.ic_login_password_invisible);
                }
                mNewPasswordEt.setSelection(mNewPasswordEt.getText().length());
            }
        });

        mGetCodeTvBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order: trimmed old password, trimmed new password, bound
                // mobile number, then network. The first one that fails shows a toast and no code
                // is requested.
                String oldPassword = mOldPasswordEt.getText().toString().trim();
                String newPassword = mNewPasswordEt.getText().toString().trim();
                if (TextUtils.isEmpty(oldPassword)) {
                    ToastUtil.showToast("旧的密码未输入");
                } else if (TextUtils.isEmpty(newPassword)) {
                    ToastUtil.showToast("新的密码未输入");
                } else {
                    String mobileNumber = App.getInstance().getCurrentUser().getMobileNumber();
                    if (TextUtils.isEmpty(mobileNumber)) {
                        ToastUtil.showToast("未绑定手机号");
                    } else {
                        if (NetworkUtil.isNetWorkConnected()) {
                            // The text button is swapped for a loading view until the first
                            // countdown tick or a failure result brings it back.
                            mGetCodeTvBtn.setVisibility(View.GONE);
                            findViewById(R.id.loading_view).setVisibility(View.VISIBLE);
                            mPresenter.requestVerificationCode(mobileNumber);
                        } else {
                            ToastUtil.showToast(GlobalApplication.getInstance().getResources()
                                    .getString(R.string.network_unconnected));
                        }
                    }
                }
            }
        });

        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read without trimming, so the passwords and code are submitted exactly as typed;
                // the new password already has no spaces because of its watcher.
                String oldPassword = mOldPasswordEt.getText().toString();
                String newPassword = mNewPasswordEt.getText().toString();
                String verificationCode = mCodeEt.getText().toString();

                if (TextUtils.isEmpty(oldPassword)) {
                    ToastUtil.showToast("您还未填写旧密码");
                } else if (TextUtils.isEmpty(newPassword)) {
                    ToastUtil.showToast("您还未填写新密码");
                } else if (!isVerificationCodeRequested) {
                    ToastUtil.showToast("未获取验证码");
                } else if (TextUtils.isEmpty(verificationCode)) {
                    ToastUtil.showToast("您还未填写验证码");
                } else {
                    mPresenter.modifyPassword(oldPassword, newPassword, verificationCode);
                }
            }
        });
    }

    public void initData() {
    }

    @Override
    public void showLoading() {
        if (mDialog == null) {
            mDialog = new QMUITipDialog.Builder(this).setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                    .setTipWord("正在修改中...").create(false);
        }
        mDialog.show();
    }

    @Override
    public void hideLoading() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * 展示验证码倒计时结果.
     *
     * @param result 倒计时结果 -1 代表失败
     */
    @Override
    public void showCountDownResult(int result) {
        // -1 marks failure: the loading view gives way to the button again, its label and
        // clickable state are left untouched so the user can retry, and the requested flag is not
        // set.
        if (result == -1) {
            findViewById(R.id.loading_view).setVisibility(View.GONE);
            mGetCodeTvBtn.setVisibility(View.VISIBLE);
            ToastUtil.showToast("验证码发送失败");
        } else {
            // Only the first tick finds the button hidden. It restores the button and makes it
            // unclickable so no second request can start during the countdown.
            if (mGetCodeTvBtn.getVisibility() != View.VISIBLE) {
                findViewById(R.id.loading_view).setVisibility(View.GONE);
                mGetCodeTvBtn.setVisibility(View.VISIBLE);
                mGetCodeTvBtn.setClickable(false);
            }
            isVerificationCodeRequested = true;
            String countdownNotifyStr;
            // Values above 60 are split into minutes and seconds: 125 gives 125 / 60 = 2 and 125 -
            // 120 = 5, shown as "2分5秒", and 120 gives "2分0秒". 60 itself stays "60秒".
            if (result > 60) {
                int countdownMinute = result / 60;
                String countdownMinuteStr = countdownMinute + "分";
                int countdownSecond = result - (countdownMinute * 60);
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
        // Also hides the loading view in case the countdown ends without the button having been
        // restored. The button is relabelled for resending and made clickable again.
        findViewById(R.id.loading_view).setVisibility(View.GONE);
        mGetCodeTvBtn.setVisibility(View.VISIBLE);
        mGetCodeTvBtn.setText("重新发送");
        mGetCodeTvBtn.setClickable(true);
    }

    @Override
    public void onModifyPasswordSuccess() {
        // Takes the new password from the field in the same untrimmed form that confirm submitted.
        // It is set on the in-memory current user first, so the updateUser call persists that user
        // with the new value.
        String newPassword = mNewPasswordEt.getText().toString();

        App.getInstance().getCurrentUser().setPassword(newPassword);
        UserDBManager.getInstance().updateUser(App.getInstance().getCurrentUser());

        ToastUtil.showToast("修改密码成功");
        onBackPressed();
    }

    @Override
    public void onModifyPasswordFailure() {
        ToastUtil.showToast("修改密码失败");
    }

    @Override
    public void onVerificationCodeError() {
        ToastUtil.showToast("验证码有误");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a dialog that is still showing is dismissed, cancelled and dropped.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog.cancel();
            mDialog = null;
        }
    }
}
