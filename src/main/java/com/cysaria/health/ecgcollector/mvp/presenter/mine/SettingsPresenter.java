/*
 * Checks the server for a newer app version and picks one of three outcomes: already up to date, a
 * forced upgrade, or an optional upgrade offer. The optional offer is replaced by a wait toast
 * while VersionUpgradeManager reports a download in progress. Whether an upgrade is forced is
 * decided by comparing the installed version name with the server's version string part by part in
 * isMustUpgradeVersion.
 */
package com.cysaria.health.ecgcollector.mvp.presenter.mine;

import android.text.TextUtils;

import com.cysaria.health.common.mvp.BasePresenter;
import com.cysaria.health.common.mvp.model.listener.listener.OnSingleResultListener;
import com.cysaria.health.common.retrofit.response.VersionResponse;
import com.cysaria.health.common.utils.SystemUtils;
import com.cysaria.health.common.utils.ToastUtil;
import com.cysaria.health.ecgcollector.manager.VersionUpgradeManager;
import com.cysaria.health.ecgcollector.mvp.model.mine.SettingsModel;
import com.cysaria.health.ecgcollector.mvp.view.mine.SettingsView;

public class SettingsPresenter extends BasePresenter<SettingsView, SettingsModel> {
    @Override
    protected SettingsModel initModel() {
        return new SettingsModel();
    }

    public void checkUpgradeVersion() {
        mView.showLoading();
        mModel.checkUpgradeVersion(new OnSingleResultListener<VersionResponse>() {
            @Override
            public void onSuccess(VersionResponse versionResponse) {
                super.onSuccess(versionResponse);
                mView.hideLoading();
                String currentVersionName = SystemUtils.getAppVersionName();
                // An empty or null server version counts as up to date, as does an exact string
                // match with the installed version name.
                if (TextUtils.isEmpty(versionResponse.getVersion()) || currentVersionName.equals(versionResponse.getVersion())) {
                    ToastUtil.showToast("当前已经是最新版本v" + currentVersionName);
                } else {
                    // A forced upgrade is shown even while a download is running; the optional
                    // offer appears only when nothing is downloading.
                    boolean isMustUpgradeVersion = isMustUpgradeVersion(currentVersionName, versionResponse.getVersion());
                    if (isMustUpgradeVersion) {
                        mView.onVersionMustBeUpgrade(versionResponse);
                    } else if (!VersionUpgradeManager.getInstance().isDownloading()) {
                        mView.showHasVersionUpgrade(versionResponse);
                    } else {
                        ToastUtil.showToast("正在后台下载,请稍等");
                    }
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                super.onFailure(throwable);
                mView.hideLoading();
                ToastUtil.showToast("检查更新失败");
            }
        });
    }

    /**
     * 判断版本是否需要强制升级
     *
     * @return true则强制升级
     */
    private boolean isMustUpgradeVersion(String clientVersion, String serverVersion) {
        boolean mustUpgrade = false;
        try {
            // Parts are compared as integers up to the shorter length, e.g. client 1.2.9 against
            // server 1.3.0: part 0 ties, part 1 gives 2 < 3, so the result is true.
            String[] clientCodeArray = clientVersion.split("\\.");
            String[] serverCodeArray = serverVersion.split("\\.");
            int clientCodeLength = clientCodeArray.length;
            int serverCodeLength = serverCodeArray.length;
            int min = serverCodeLength < clientCodeLength ? serverCodeLength : clientCodeLength;
            for (int i = 0; i < min; i++) {
                int clientVersionCode = Integer.parseInt(clientCodeArray[i]);
                int serverVersionCode = Integer.parseInt(serverCodeArray[i]);
                mustUpgrade = clientVersionCode < serverVersionCode;
                // A higher client part settles it as well: the client is newer.
                if (mustUpgrade || clientVersionCode > serverVersionCode) {
                    break;
                }

                // Only the first two parts decide: client 1.2.3 against server 1.2.9 ties on both,
                // stops here and returns false, so a third-part difference is offered as an
                // optional upgrade.
                if (i == 1) {
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any part that is not an integer makes parseInt throw, and that case is treated as a
            // forced upgrade.
            mustUpgrade = true;
        }
        return mustUpgrade;
    }
}
