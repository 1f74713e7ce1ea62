/*
 * Drives the main screen. autoLogin logs in without user input, online or offline by network
 * availability, behind a loading indicator. checkUpgradeVersion applies the same forced, silent or
 * prompted upgrade choice as the login screen. mView, mModel and the network checks come through
 * the CaseHandlerPresenter hierarchy.
 */
package com.cysaria.health.ecgcollector.mvp.presenter;

import android.text.TextUtils;

import com.cysaria.health.common.mvp.model.listener.listener.OnEmptyResultListener;
import com.cysaria.health.common.mvp.model.listener.listener.OnSingleResultListener;
import com.cysaria.health.common.retrofit.response.VersionResponse;
import com.cysaria.health.common.utils.SystemUtils;
import com.cysaria.health.ecgcollector.manager.VersionUpgradeManager;
import com.cysaria.health.ecgcollector.mvp.model.MainModel;
import com.cysaria.health.ecgcollector.mvp.view.MainView;

public class MainPresenter extends CaseHandlerPresenter<MainView, MainModel> {

    @Override
    protected MainModel initModel() {
        return new MainModel();
    }

    public void autoLogin() {
        // Loading is shown before the network check so both branches share it, and every callback
        // hides it before reporting.
        mView.showLoading();
        if (isNetworkAvailable()) {
            mModel.loginInNetwork(new OnEmptyResultListener() {
                @Override
                public void onSuccess() {
                    super.onSuccess();
                    mView.hideLoading();
                    mView.onLoginSuccess();
                }

                @Override
                public void onFailure(Throwable throwable) {
                    super.onFailure(throwable);
                    mView.hideLoading();
                    // Both branches report failure through onLoginFailed without the throwable.
                    // The view therefore cannot tell an online failure from an offline one, or see
                    // its cause.
                    mView.onLoginFailed();
                }
            });
        } else {
            mModel.loginWithoutNetwork(new OnEmptyResultListener() {
                @Override
                public void onSuccess() {
                    super.onSuccess();
                    mView.hideLoading();
                    mView.onLoginSuccess();
                }

                @Override
                public void onFailure(Throwable throwable) {
                    super.onFailure(throwable);
                    mView.hideLoading();
                    mView.onLoginFailed();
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
                // An empty or identical version string does nothing. A forced upgrade goes to
                // onVersionMustBeUpgrade. An optional one is downloaded silently on Wi-Fi, or
                // offered to the user when no download is already running.
                if (!TextUtils.isEmpty(versionResponse.getVersion())) {
                    if (!currentVersionName.equals(versionResponse.getVersion())) {
                        boolean isMustUpgradeVersion = isMustUpgradeVersion(currentVersionName,
                                versionResponse.getVersion());
                        if (isMustUpgradeVersion) {
                            mView.onVersionMustBeUpgrade(versionResponse);
                        } else {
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

            @Override
            public void onFailure(Throwable throwable) {
                super.onFailure(throwable);
                // 获取新版本信息失败时不做任何处理
            }
        });
    }

    /**
     * Compares the dot-separated parts as integers up to the shorter string, decides at the first
     * differing part, and stops after the second part. Client 2.0.5 against server 1.9.0 gives
     * false at the first part. Client 1.4 against 1.10 gives true, because 4 < 10 as numbers even
     * though "4" sorts after "10" as text. A non-numeric part throws, and the catch returns true.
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
                // Equal first two parts end the comparison with no forced upgrade, and a third
                // part is never read.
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
