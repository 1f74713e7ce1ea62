/*
 * Hosts the app's main screen. On create it records the app status, registers for EventBus events
 * and requests storage, camera and phone-state permissions. Whatever the permission outcome, it
 * then runs init, which opens the splash screen for a result, may switch server endpoints based on
 * marker files, binds the tab views and starts an automatic login. The isSplashEnd and
 * isNeedLaunchLogin flags coordinate the login and splash results, so the login screen opens only
 * after the splash has returned. A successful login builds the two pages switched by the tab
 * buttons and triggers a version check; results from case screens then steer and refresh the
 * workstation page.
 */
package com.cysaria.health.ecgcollector.ui.activities;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.qmuiteam.qmui.widget.QMUIEmptyView;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.cysaria.health.common.GlobalApplication;
import com.cysaria.health.common.entity.user.User;
import com.cysaria.health.common.manager.AppStatusManager;
import com.cysaria.health.common.retrofit.response.VersionResponse;
import com.cysaria.health.common.utils.Constants;
import com.cysaria.health.common.utils.OptUtil;
import com.cysaria.health.common.utils.SPUtils;
import com.cysaria.health.common.utils.ToastUtil;
import com.cysaria.health.common.widget.dialog.VersionUpgradeDialogFragment;
import com.cysaria.health.common.widget.statusbar.StatusBarCompat;
import com.cysaria.health.ecgcollector.R;
import com.cysaria.health.ecgcollector.app.App;
import com.cysaria.health.ecgcollector.entity.CaseRecord;
import com.cysaria.health.ecgcollector.libs.eventbus.event.VersionInstallEvent;
import com.cysaria.health.ecgcollector.mvp.presenter.MainPresenter;
import com.cysaria.health.ecgcollector.mvp.view.MainView;
import com.cysaria.health.ecgcollector.retrofit.ApiManager;
import com.cysaria.health.ecgcollector.ui.fragments.MineFragment;
import com.cysaria.health.ecgcollector.ui.fragments.ProfileFragment;
import com.cysaria.health.ecgcollector.ui.fragments.WorkstationFragment;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends CaseHandlerActivity<MainView, MainPresenter> implements MainView {

    /**
     * Request codes are passed to startActivityForResult and matched in onActivityResult.
     * WorkstationFragment.REQUEST_CODE_CASE_DETAIL is a case in the same switch, so a duplicate
     * value there would not compile.
     */
    private final int REQUEST_CODE_LAUNCH_SPLASH = 101;
    public final static int REQUEST_CODE_LAUNCH_LOGIN = 102;
    private final int REQUEST_CODE_LAUNCH_CREATE_CASE = 103;

    private QMUIEmptyView mEmptyView;
    private View mWorkstationBtn, mMineBtn;
    /**
     * Both fragments stay null until onLoginSuccess creates them, which is why the tab listeners
     * and refreshWorkstation check for null first.
     */
    private WorkstationFragment mWorkstationFragment;
    private ProfileFragment mProfileFragment;

    /**
     * isSplashEnd becomes true only when the splash returns RESULT_OK. isNeedLaunchLogin records a
     * login failure that arrived before then, so the login screen is deferred until the splash
     * result comes in.
     */
    private boolean isSplashEnd = false;
    private boolean isNeedLaunchLogin = false;
    /**
     * True for the two seconds after a first back press; a second press during that window sends
     * the task to the background.
     */
    private boolean backPressEnable = false;

    /**
     * Each dialog is built on first use and reused afterwards, so its title, message and actions
     * keep the values from the first call.
     */
    private QMUIDialog mVersionUpgradeDialog, mVersionInstallDialog;

    @Override
    protected MainPresenter initPresenter() {
        return new MainPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStatusManager.getInstance().setAppStatus(1);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        registerPermissionManager();
        // Registering delivers any sticky VersionInstallEvent that was already posted; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);

        // When several permissions are requested together, RxPermissions emits one combined
        // boolean, which is true only if all of them were granted.
        mRxPermissions
                .request(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_PHONE_STATE
                )
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean isGranted) throws Exception {
                        // init runs in both branches, so the app starts even without the
                        // permissions; a denial only adds a toast warning that some features may
                        // not work.
                        if (isGranted) {
                            MainActivity.this.init();
                        } else {
                            MainActivity.this.init();
                            ToastUtil.showToast("未授予所需权限,APP部分功能可能无法使用");
                        }
                    }
                });
    }

    /**
     * The splash is started first, so it sits on top while the endpoints are chosen, the views are
     * bound and auto-login begins. The login outcome is then matched against the splash result in
     * onLoginFailed and onActivityResult.
     */
    private void init() {
        startActivityForResult(new Intent(this, SplashActivity.class), REQUEST_CODE_LAUNCH_SPLASH);
        selectWebservice();
        initView();
        initListener();
        initData();
    }

    /**
     * 根据应用私有目录下的标记文件切换测试环境
     */
    private void selectWebservice() {
        // Marker files are checked only when read storage access is granted. If neither file
        // exists, the default endpoints in Constants stay unchanged.
        boolean isReadPermissionGranted = mRxPermissions.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE);
        if (isReadPermissionGranted) {
            File filesDir = getFilesDir();
            if (filesDir != null && filesDir.exists()) {
                String filesPath = filesDir.getAbsolutePath();
                File firstCysariaTestingFile = new File(filesPath + File.separator + "cysaria-testing-1");
                File secondCysariaTestingFile = new File(filesPath + File.separator + "cysaria-testing-2");

                // The first marker file wins when both exist. Each branch rewrites BASE_IP first,
                // because BASE_URL and ECG_WSDL are built from it in that order. It then rebuilds
                // the web service and the version API client and shows a toast naming the
                // environment.
                if (firstCysariaTestingFile.exists()) {
                    Constants.BASE_IP = "http://192.168.0.84";
                    Constants.BASE_URL = Constants.BASE_IP + ":8207/";
                    Constants.ECG_WSDL = Constants.BASE_URL + "electronical/services/soap/ecg?wsdl";
                    App.getInstance().initWebService();

                    ApiManager.getInstance().resetVersionApiService("http://192.168.0.84:8208/");
                    ToastUtil.showToast("84测试环境");
                } else if (secondCysariaTestingFile.exists()) {
                    Constants.BASE_IP = "http://www.test-server.example";
                    Constants.BASE_URL = Constants.BASE_IP + ":8221/";
                    Constants.ECG_WSDL = Constants.BASE_URL + "electronical/services/soap/ecg?wsdl";
                    App.getInstance().initWebService();

                    ApiManager.getInstance().resetVersionApiService("http://version.test-server.example:8208/");
                    ToastUtil.showToast("bate测试环境");
                }
            }
        }
    }

    public void initView() {
        mEmptyView = findViewById(R.id.emptyView);
        mWorkstationBtn = findViewById(R.id.rl_btn_workstation);
        mMineBtn = findViewById(R.id.rl_btn_mine);
    }

    public void initListener() {
        mWorkstationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The pages exist only once a login has succeeded.
                if (!view.isSelected() && mWorkstationFragment != null) {
                    StatusBarCompat.setStatusBarColor(MainActivity.this, Color.WHITE);
                    mMineBtn.setSelected(false);
                    view.setSelected(true);
                    // Hide and show happen in one transaction, so exactly one page is visible
                    // after the commit.
                    getSupportFragmentManager().beginTransaction().hide(mProfileFragment).show(mWorkstationFragment).commit();
                }
            }
        });

        mMineBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same guard as the workstation tab: clicking the tab that is already selected, or
                // clicking before login, does nothing.
                if (!view.isSelected() && mProfileFragment != null) {
                    StatusBarCompat.setStatusBarColor(MainActivity.this, Color.parseColor("#4C5C72"));
                    mWorkstationBtn.setSelected(false);
                    view.setSelected(true);
                    getSupportFragmentManager().beginTransaction().hide(mWorkstationFragment).show(mProfileFragment).commit();
                }
            }
        });

        findViewById(R.id.iv_btn_new_case).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When case creation returns RESULT_OK, onActivityResult moves the workstation
                // pager to its first page and refreshes it.
                startActivityForResult(new Intent(MainActivity.this, CreateCaseActivity.class), REQUEST_CODE_LAUNCH_CREATE_CASE);
                overridePendingTransition(R.anim.slide_in_bottom, 0);
            }
        });
    }

    public void initData() {
        autoLogin();
    }

    /**
     * With no stored user, the failure path is taken directly without involving the presenter;
     * otherwise the presenter's autoLogin decides the outcome.
     */
    private void autoLogin() {
        User localHospitalUser = App.getInstance().getCurrentUser();
        if (localHospitalUser == null) {
            onLoginFailed();
        } else {
            mPresenter.autoLogin();
        }
    }

    /**
     * Acts only when the fragment exists and is attached; before login this does nothing.
     */
    public void refreshWorkstation() {
        if (mWorkstationFragment != null && mWorkstationFragment.isAdded()) {
            mWorkstationFragment.refreshData();
        }
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
        // Login results call this before the pages are built.
        mEmptyView.hide();
    }

    @Override
    public void onLoginSuccess() {
        // Fragments left from an earlier login are removed first, so the new pair is not stacked
        // on old ones. commitAllowingStateLoss lets this run from onActivityResult even after
        // state has been saved.
        List<Fragment> removeFragments = getSupportFragmentManager().getFragments();
        if (removeFragments != null && removeFragments.size() > 0) {
            for (Fragment fragment : removeFragments) {
                getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
            }
        }

        mWorkstationFragment = new WorkstationFragment();
        mProfileFragment = new ProfileFragment();

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(
                R.id.layout_fragments_container,
                mWorkstationFragment,
                WorkstationFragment.class.getSimpleName()
        );
        fragmentTransaction.add(
                R.id.layout_fragments_container,
                mProfileFragment,
                MineFragment.class.getSimpleName()
        );

        // After this transaction the profile page is added but hidden and the workstation page is
        // shown, matching the button selection set below.
        fragmentTransaction.show(mProfileFragment);
        fragmentTransaction.hide(mProfileFragment);

        fragmentTransaction.show(mWorkstationFragment);
        fragmentTransaction.commitAllowingStateLoss();

        mWorkstationBtn.setSelected(true);
        mMineBtn.setSelected(false);

        // The upgrade check is skipped while a download is already in progress, so a second
        // download is not offered.
        if (!SPUtils.isVersionDownloading()) {
            mPresenter.checkUpgradeVersion();
        }
    }

    @Override
    public void onLoginFailed() {
        // Example: auto-login fails while the splash is still up, so isNeedLaunchLogin becomes
        // true; when the splash result arrives, onActivityResult starts LoginActivity.
        if (isSplashEnd) {
            startActivityForResult(new Intent(this, LoginActivity.class), REQUEST_CODE_LAUNCH_LOGIN);
        } else {
            isNeedLaunchLogin = true;
        }
    }

    @Override
    public void onVersionMustBeUpgrade(VersionResponse versionResponse) {
        Intent intent = new Intent(this, VersionMustBeUpgradeActivity.class);
        // The response is stored under its class's simple name as the extra key.
        intent.putExtra(VersionResponse.class.getSimpleName(), versionResponse);
        startActivity(intent);
    }

    /**
     * Because the event is sticky and delivered on the main thread, an install event posted before
     * registration is still received, and the dialog is built on the UI thread.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onVersionInstallEvent(final VersionInstallEvent event) {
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
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // The package is opened through a file URI built from the event's
                            // path. It is started from the application context, which is why
                            // FLAG_ACTIVITY_NEW_TASK is set.
                            Uri uri = Uri.parse("file://" + event.getFilePath());
                            intent.setDataAndType(uri, "application/vnd.android.package-archive");
                            GlobalApplication.getInstance().startActivity(intent);
                        }
                    })
                    .create();
        }
        mVersionInstallDialog.show();
    }

    @Override
    public void showHasVersionUpgrade(final VersionResponse versionResponse) {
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
                            // The download is handed to a dialog fragment, which receives only the
                            // URL in its arguments.
                            VersionUpgradeDialogFragment versionUpgradeDialog = new VersionUpgradeDialogFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString(VersionUpgradeDialogFragment.EXTRA_DOWNLOAD_URL, versionResponse.getUrl());
                            versionUpgradeDialog.setArguments(bundle);
                            versionUpgradeDialog.show(MainActivity.this.getSupportFragmentManager(), "VersionUpgradeDialog");
                        }
                    })
                    .create();
        }
        mVersionUpgradeDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // isSplashEnd is set only on RESULT_OK, but a pending login is launched whatever the
            // splash result was.
            case REQUEST_CODE_LAUNCH_SPLASH:
                if (resultCode == RESULT_OK) {
                    isSplashEnd = true;
                }
                if (isNeedLaunchLogin) {
                    startActivityForResult(new Intent(this, LoginActivity.class), REQUEST_CODE_LAUNCH_LOGIN);
                }
                break;
            case REQUEST_CODE_LAUNCH_LOGIN:
                // A login completed in LoginActivity goes through the same onLoginSuccess path as
                // an auto-login, which rebuilds both pages.
                if (resultCode == RESULT_OK) {
                    hideLoading();
                    onLoginSuccess();
                }
                break;
            case REQUEST_CODE_LAUNCH_CREATE_CASE:
                if (resultCode == RESULT_OK) {
                    if (mWorkstationFragment != null && mWorkstationFragment.isAdded()) {
                        mWorkstationFragment.selectViewPagerPosition(0);
                        mWorkstationFragment.refreshData();
                    }
                }
                break;
            // A case detail result carries the case state. WAITING_UPLOAD selects pager page 1,
            // WAITING_DIAGNOSE selects page 2, and any other state leaves the page unchanged. The
            // list is refreshed whenever a state was returned.
            case WorkstationFragment.REQUEST_CODE_CASE_DETAIL:
                if (resultCode == RESULT_OK) {
                    if (data != null && data.getSerializableExtra(CaseRecord.State.class.getSimpleName()) != null) {
                        CaseRecord.State caseState = (CaseRecord.State) data.getSerializableExtra(CaseRecord.State.class.getSimpleName());

                        switch (caseState) {
                            case WAITING_UPLOAD:
                                mWorkstationFragment.selectViewPagerPosition(1);
                                break;
                            case WAITING_DIAGNOSE:
                                mWorkstationFragment.selectViewPagerPosition(2);
                                break;
                            default:
                                break;
                        }
                        mWorkstationFragment.refreshData();
                    }
                }
                break;
        }
    }

    /**
     * Clears backPressEnable two seconds after the first press. The timer emits once and then
     * completes, and the isDestroyed check avoids touching the field after the activity is gone.
     */
    private void resetBackPressEnable() {
        Observable
                .timer(2, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Long>() {
                    @Override
                    public void onNext(Long aLong) {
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
        // Example: the first press shows the toast and arms the flag. A second press within two
        // seconds cancels the toast and moves the task to the back rather than finishing the
        // activity. After two seconds the cycle starts over.
        if (backPressEnable) {
            ToastUtil.cancelToast();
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
        // Undoes the registration made in onCreate. Dialogs that are still showing are dismissed
        // and dropped so they do not outlive the activity window.
        EventBus.getDefault().unregister(this);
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
