/*
 * Runs the login screen: it reads a user name and password, checks that both are filled in, and
 * passes them to LoginPresenter, which calls back through the LoginView methods to show or hide
 * progress dialogs and report success or failure. onCreate registers with EventBus, then calls
 * initView, initListener and initData in that order, since the listeners and prefilled values need
 * the views found first. At start the fields are filled from the current user held by App, and
 * unless a download is already under way the presenter is asked to check for a new version. That
 * check can lead to a forced-upgrade screen, a download prompt, or, through a sticky event, an
 * install prompt. The back key needs two presses within two seconds to send the task to the
 * background.
 */
package com.cysaria.health.ecgcollector.ui.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.cysaria.health.common.GlobalApplication;
import com.cysaria.health.common.entity.user.User;
import com.cysaria.health.common.listeners.SimpleTextWatcher;
import com.cysaria.health.common.retrofit.response.VersionResponse;
import com.cysaria.health.common.ui.activities.BaseActivity;
import com.cysaria.health.common.utils.OptUtil;
import com.cysaria.health.common.utils.SPUtils;
import com.cysaria.health.common.utils.ToastUtil;
import com.cysaria.health.common.utils.UserInfoHelper;
import com.cysaria.health.common.widget.dialog.VersionUpgradeDialogFragment;
import com.cysaria.health.ecgcollector.R;
import com.cysaria.health.ecgcollector.app.App;
import com.cysaria.health.ecgcollector.libs.eventbus.event.VersionInstallEvent;
import com.cysaria.health.ecgcollector.mvp.presenter.LoginPresenter;
import com.cysaria.health.ecgcollector.mvp.view.LoginView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginActivity extends BaseActivity<LoginView, LoginPresenter> implements LoginView {
    private EditText mUserNameEt;
    private EditText mPasswordEt;
    private View mPasswordCleanBtn;
    private ImageView mPasswordActionIvBtn;
    /**
     * The four dialogs are built on first use and then reused, so each field stays null until its
     * show method first runs.
     */
    private QMUITipDialog mDoingLoginDialog;
    private QMUITipDialog mDoingLoginWithoutNetworkDialog;
    private QMUIDialog mVersionUpgradeDialog;
    private QMUIDialog mVersionInstallDialog;
    /**
     * Set by the first back press and cleared two seconds later by resetBackPressEnable; while
     * true, the next back press leaves the screen.
     */
    private boolean backPressEnable = false;

    @Override
    protected LoginPresenter initPresenter() {
        return new LoginPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Registering here delivers any sticky VersionInstallEvent already posted, so the install
        // prompt can appear as soon as the screen opens.
        EventBus.getDefault().register(this);
        initView();
        initListener();
        initData();
    }

    public void initView() {
        mUserNameEt = findViewById(R.id.et_user_name);
        mPasswordEt = findViewById(R.id.et_password);
        mPasswordCleanBtn = findViewById(R.id.iv_btn_password_clean);
        mPasswordActionIvBtn = findViewById(R.id.iv_btn_password_action);
    }

    public void initListener() {
        mPasswordEt.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                String inputStr = s.toString();
                // When the text ends with a space, every space is removed, not just the trailing
                // one: "ab c " becomes "abc". setText fires this watcher again, but the new text
                // no longer ends with a space, so the loop stops after one pass.
                if (inputStr.endsWith(" ")) {
                    inputStr = inputStr.replace(" ", "");
                    mPasswordEt.setText(inputStr);
                    // setText leaves the cursor at the start, so it is moved back to the end of
                    // the cleaned text.
                    mPasswordEt.setSelection(mPasswordEt.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // The clear button is shown only while there is text to clear.
                if (s.length() > 0) {
                    mPasswordCleanBtn.setVisibility(View.VISIBLE);
                } else {
                    mPasswordCleanBtn.setVisibility(View.INVISIBLE);
                }
            }
        });

        mPasswordEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // On gaining focus the clear button appears only if the field already has
                    // text; losing focus always hides it.
                    if (mPasswordEt.length() > 0) {
                        mPasswordCleanBtn.setVisibility(View.VISIBLE);
                    }
                } else {
                    mPasswordCleanBtn.setVisibility(View.INVISIBLE);
                }
            }
        });

        mPasswordCleanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPasswordEt.setText("");
            }
        });

        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are trimmed first, so input of only spaces counts as empty and gets
                // a toast instead of a login call.
                String account = mUserNameEt.getText().toString().trim();
                String password = mPasswordEt.getText().toString().trim();
                if (TextUtils.isEmpty(account)) {
                    ToastUtil.showToast("未填写用户名");
                } else if (TextUtils.isEmpty(password)) {
                    ToastUtil.showToast("未填写密码");
                } else {
                    // The user name is saved before the presenter is called, so it is kept even
                    // when the login then fails.
                    UserInfoHelper.saveLastUsername(account);
                    mPresenter.login(account, password);
                }
            }
        });
        mPasswordActionIvBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null transformation method means the password is currently shown as plain
                // text; each click switches between masked and plain and swaps the icon to match.
                if (mPasswordEt.getTransformationMethod() != null) {
                    mPasswordEt.setTransformationMethod(null);
                    mPasswordActionIvBtn.setImageResource(R.drawable.ic_login_password_visible);
                } else {
                    mPasswordEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mPasswordActionIvBtn.setImageResource(R.drawable.ic_login_password_invisible);
                }
                // Keeps the cursor at the end of the password after the display mode changes.
                mPasswordEt.setSelection(mPasswordEt.getText().length());
            }
        });
    }

    public void initData() {
        // Prefills both fields from the stored current user, if there is one, with the cursor
        // placed after each value.
        User localHospitalUser = App.getInstance().getCurrentUser();
        if (localHospitalUser != null) {
            String userName = localHospitalUser.getUserName();
            mUserNameEt.setText(userName);
            mUserNameEt.setSelection(mUserNameEt.length());
            String password = localHospitalUser.getPassword();
            mPasswordEt.setText(password);
            mPasswordEt.setSelection(mPasswordEt.length());
        }
        // The version check is skipped while a download is already in progress, so a second prompt
        // for the same update does not appear.
        if (!SPUtils.isVersionDownloading()) {
            mPresenter.checkUpgradeVersion();
        }
    }

    /**
     * The presenter's generic loading hooks do nothing here; login progress uses the dedicated
     * dialog methods below.
     */
    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
    }

    @Override
    public void showDoingLoginDialog() {
        // Built once with a loading icon; later calls only show the same dialog again.
        if (mDoingLoginDialog == null) {
            mDoingLoginDialog = new QMUITipDialog.Builder(this)
                    .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                    .setTipWord("正在登录中...")
                    .create(false);
        }
        mDoingLoginDialog.show();
    }

    @Override
    public void hideDoingLoginDialog() {
        if (mDoingLoginDialog != null && mDoingLoginDialog.isShowing()) {
            mDoingLoginDialog.dismiss();
        }
    }

    @Override
    public void showDoingLoginWithoutNetworkDialog() {
        // A separate dialog with its own text is kept for offline login, so the two progress
        // states can be shown and hidden on their own.
        if (mDoingLoginWithoutNetworkDialog == null) {
            mDoingLoginWithoutNetworkDialog = new QMUITipDialog.Builder(this)
                    .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                    .setTipWord("正在登录中(离线模式)...")
                    .create(false);
        }
        mDoingLoginWithoutNetworkDialog.show();
    }

    @Override
    public void hideDoingLoginWithoutNetworkDialog() {
        if (mDoingLoginWithoutNetworkDialog != null && mDoingLoginWithoutNetworkDialog.isShowing()) {
            mDoingLoginWithoutNetworkDialog.dismiss();
        }
    }

    @Override
    public void onLoginSuccess() {
        // Calls the superclass back handler directly to close the screen with RESULT_OK, skipping
        // the two-press rule of the override below.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public void onLoginFailure(Throwable throwable) {
        ToastUtil.showToastWhenCN(throwable.getMessage(), "登录失败");
    }

    @Override
    public void onVersionMustBeUpgrade(final VersionResponse versionResponse) {
        // The response is passed under the class's simple name as the key, so the target activity
        // must read it with that same key.
        Intent intent = new Intent(this, VersionMustBeUpgradeActivity.class);
        intent.putExtra(VersionResponse.class.getSimpleName(), versionResponse);
        startActivity(intent);
    }

    /**
     * Sticky delivery means an event posted before this activity existed still arrives, and MAIN
     * delivery lets the handler build and show a dialog straight away.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onVersionInstallEvent(final VersionInstallEvent event) {
        // The dialog is built only for the first event; later events show it again with the first
        // event's title, description and file path.
        if (mVersionInstallDialog == null) {
            mVersionInstallDialog = new QMUIDialog.MessageDialogBuilder(this)
                    .setTitle("发现新版本" + OptUtil.optString("v" + event.getVersionName()) + " 已在wifi环境为您下载完毕")
                    .setMessage(event.getVersionDescription())
                    .addAction(R.string.cancel, new QMUIDialogAction.ActionListener() {
                        @Override
                        public void onClick(QMUIDialog dialog, int index) {
                            dialog.dismiss();
                        }
                    })
                    .addAction("安装", new QMUIDialogAction.ActionListener() {
                        @Override
                        public void onClick(QMUIDialog dialog, int index) {
                            dialog.dismiss();
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // The activity is started from the application context rather than
                            // this activity, which needs FLAG_ACTIVITY_NEW_TASK.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // Opens the downloaded file at the event's path with the Android
                            // package MIME type so the system installer handles it.
                            intent.setDataAndType(Uri.parse("file://" + event.getFilePath()), "application/vnd.android.package-archive");
                            GlobalApplication.getInstance().startActivity(intent);
                        }
                    })
                    .create();
        }
        mVersionInstallDialog.show();
    }

    @Override
    public void showHasVersionUpgrade(final VersionResponse versionResponse) {
        // Like the install dialog, this one is built once, so its text and download URL come from
        // the first response it was shown for.
        if (mVersionUpgradeDialog == null) {
            mVersionUpgradeDialog = new QMUIDialog.MessageDialogBuilder(this)
                    .setTitle("发现新版本" + OptUtil.optString("v" + versionResponse.getVersion()) + " 非wifi环境是否下载")
                    .setMessage(versionResponse.getVersionDesc())
                    .addAction(R.string.cancel, new QMUIDialogAction.ActionListener() {
                        @Override
                        public void onClick(QMUIDialog dialog, int index) {
                            dialog.dismiss();
                        }
                    })
                    .addAction("下载更新", new QMUIDialogAction.ActionListener() {
                        @Override
                        public void onClick(QMUIDialog dialog, int index) {
                            dialog.dismiss();
                            // The download runs in a separate fragment that gets only the URL,
                            // passed in its arguments bundle.
                            VersionUpgradeDialogFragment versionUpgradeDialog = new VersionUpgradeDialogFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString(VersionUpgradeDialogFragment.EXTRA_DOWNLOAD_URL, versionResponse.getUrl());
                            versionUpgradeDialog.setArguments(bundle);
                            versionUpgradeDialog.show(getSupportFragmentManager(), "VersionUpgradeDialog");
                        }
                    })
                    .create();
        }
        mVersionUpgradeDialog.show();
    }

    private void resetBackPressEnable() {
        // Only onComplete does anything: two seconds after the first back press it clears the
        // flag, unless the activity has been destroyed by then.
        Observable.timer(2, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Long>() {
                    @Override
                    public void onNext(Long tick) {

                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }

                    @Override
                    public void onComplete() {
                        if (!isDestroyed()) {
                            backPressEnable = false;
                        }
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // Example: a press at 0 s shows the hint and sets the flag, and a press at 1.5 s moves the
        // task back. If the second press comes at 2.5 s, the timer has already cleared the flag,
        // so the hint shows again.
        if (backPressEnable) {
            ToastUtil.cancelToast();
            // moveTaskToBack keeps this activity alive in the background instead of finishing it.
            moveTaskToBack(true);
        } else {
            ToastUtil.showToast("再按一次返回键回到桌面");
            backPressEnable = true;
            resetBackPressEnable();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering matches the register call in onCreate, so events are no longer delivered
        // to a destroyed activity.
        EventBus.getDefault().unregister(this);
        // Each dialog is dismissed and its reference cleared only if it is still showing at
        // destroy time.
        if (mDoingLoginDialog != null && mDoingLoginDialog.isShowing()) {
            mDoingLoginDialog.dismiss();
            mDoingLoginDialog.cancel();
            mDoingLoginDialog = null;
        }
        if (mDoingLoginWithoutNetworkDialog != null && mDoingLoginWithoutNetworkDialog.isShowing()) {
            mDoingLoginWithoutNetworkDialog.dismiss();
            mDoingLoginWithoutNetworkDialog.cancel();
            mDoingLoginWithoutNetworkDialog = null;
        }
        if (mVersionUpgradeDialog != null && mVersionUpgradeDialog.isShowing()) {
            mVersionUpgradeDialog.dismiss();
            mVersionUpgradeDialog.cancel();
            mVersionUpgradeDialog = null;
        }
        if (mVersionInstallDialog != null && mVersionInstallDialog.isShowing()) {
            mVersionInstallDialog.dismiss();
            mVersionInstallDialog.cancel();
            mVersionInstallDialog = null;
        }
    }
}
