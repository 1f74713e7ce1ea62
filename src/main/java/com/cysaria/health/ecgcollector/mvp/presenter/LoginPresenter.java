/*
 * Drives the login screen through LoginModel and LoginView. login picks an online or an offline
 * login by network availability, shows the matching progress dialog, and reports onLoginSuccess or
 * onLoginFailure. checkUpgradeVersion compares the server's version with the installed one and
 * chooses a forced upgrade, a silent download on Wi-Fi, or an upgrade prompt.
 */
package com.cysaria.health.ecgcollector.mvp.presenter;

import android.text.TextUtils;

import com.cysaria.health.common.entity.WSResult;
import com.cysaria.health.common.mvp.BasePresenter;
import com.cysaria.health.common.mvp.model.listener.listener.OnEmptyResultListener;
import com.cysaria.health.common.mvp.model.listener.listener.OnSingleResultListener;
import com.cysaria.health.common.retrofit.response.VersionResponse;
import com.cysaria.health.common.utils.SystemUtils;
import com.cysaria.health.ecgcollector.manager.VersionUpgradeManager;
import com.cysaria.health.ecgcollector.mvp.model.LoginModel;
import com.cysaria.health.ecgcollector.mvp.view.LoginView;

public class LoginPresenter extends BasePresenter<LoginView, LoginModel> {

    @Override
    protected LoginModel initModel() {
        return new LoginModel();
    }

    public void login(String userName, String password) {
        // The branch chooses both the model call and the dialog pair: online uses
        // showDoingLoginDialog, offline uses the WithoutNetwork dialog, and each callback hides
        // only the dialog its own branch opened.
        if (isNetworkAvailable()) {
            mView.showDoingLoginDialog();
            mModel.login(userName, password, new OnSingleResultListener<WSResult>() {
                @Override
                public void onSuccess(WSResult wsResult) {
                    super.onSuccess(wsResult);
                    mView.hideDoingLoginDialog();
                    if (wsResult.isSuccess()) {
                        mView.onLoginSuccess();
                    } else {
                        // A reply that arrived but is not a success is mapped by its string code.
                        // Codes -1, -2 and -4 give a wrong user name or password message. Code -3
                        // gives an account that does not exist or has no permission. Any other
                        // code gives a generic login failure.
                        switch (wsResult.getCode()) {
                            case "-1":
                            case "-2":
                            case "-4":
                                mView.onLoginFailure(new Throwable("用户名或者密码错误"));
                                break;
                            case "-3":
                                mView.onLoginFailure(new Throwable("账号不存在或没有权限"));
                                break;
                            default:
                                mView.onLoginFailure(new Throwable("登录失败"));
                                break;
                        }
                    }
                }

                @Override
                public void onFailure(Throwable throwable) {
                    super.onFailure(throwable);
                    mView.hideDoingLoginDialog();
                    // The transport error is replaced by a generic login-failed message, so the
                    // view never sees the cause here. The offline branch, by contrast, passes the
                    // model's throwable through unchanged.
                    mView.onLoginFailure(new Throwable("登录失败"));
                }
            });
        } else {
            mView.showDoingLoginWithoutNetworkDialog();
            mModel.loginWithoutNetwork(userName, password, new OnEmptyResultListener() {
                @Override
                public void onSuccess() {
                    super.onSuccess();
                    mView.hideDoingLoginWithoutNetworkDialog();
                    mView.onLoginSuccess();
                }

                @Override
                public void onFailure(Throwable throwable) {
                    super.onFailure(throwable);
                    mView.hideDoingLoginWithoutNetworkDialog();
                    mView.onLoginFailure(throwable);
                }
            });
        }
    }

    public void checkUpgradeVersion() {
        mModel.checkUpgradeVersion(new OnSingleResultListener<VersionResponse>() {
            @Override
            public void onSuccess(VersionResponse versionResponse) {
                super.onSuccess(versionResponse);
                String currentVersionName = SystemUtils.getAppVersionName();
                // Nothing happens when the server version is null or empty, or when it equals the
                // installed version name. The equality test is textual, so "1.2" against "1.2.0"
                // still reaches isMustUpgradeVersion, which returns false for it.
                if (!TextUtils.isEmpty(versionResponse.getVersion())) {
                    if (!currentVersionName.equals(versionResponse.getVersion())) {
                        boolean isMustUpgradeVersion = isMustUpgradeVersion(currentVersionName,
                                versionResponse.getVersion());
                        if (isMustUpgradeVersion) {
                            mView.onVersionMustBeUpgrade(versionResponse);
                        } else {
                            // An optional upgrade is downloaded in the background on Wi-Fi through
                            // the VersionUpgradeManager singleton. Otherwise the user is prompted,
                            // but only when that manager reports no download already running.
                            if (isWifiNetwork()) {
                                VersionUpgradeManager.getInstance()
                                        .downloadVersionSilent(versionResponse.getVersion(), versionResponse.getVersionDesc(),
                                                versionResponse.getUrl());
                            } else {
                                if (!VersionUpgradeManager.getInstance().isDownloading()) {
                                    mView.showHasVersionUpgrade(versionResponse);
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns true when the server version must be installed. It walks the dot-separated integer
     * parts of both strings up to the shorter length and decides at the first differing part, but
     * stops after the second part. For example, client 1.2.3 against server 1.3.0 gives true,
     * 1.2.3 against 1.2.9 gives false, and 1 against 1.1 compares one part only and gives false. A
     * non-integer part makes parseInt throw, and the catch then forces the upgrade.
     */
    private boolean isMustUpgradeVersion(String clientVersion, String serverVersion) {
        try {
            String[] clientCodeArray = clientVersion.split("\\.");
            String[] serverCodeArray = serverVersion.split("\\.");
            int clientSize = clientCodeArray.length;
            int serverSize = serverCodeArray.length;
            int arrayLength = serverSize < clientSize ? serverSize : clientSize;
            for (int i = 0; i < arrayLength; i++) {
                int clientVersionCode = Integer.parseInt(clientCodeArray[i]);
                int serverVersionCode = Integer.parseInt(serverCodeArray[i]);
                boolean needToUpdate = false;
                if (clientVersionCode < serverVersionCode) {
                    needToUpdate = true;
                }
                if (needToUpdate) {
                    return true;
                }
                // A higher client part settles it: the client is newer.
                if (clientVersionCode > serverVersionCode) {
                    return false;
                }
                // Reaching this point means the first two parts are equal. Later parts are never
                // read, so a third-part difference never forces an upgrade.
                if (i == 1) {
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
        return false;
    }
}
