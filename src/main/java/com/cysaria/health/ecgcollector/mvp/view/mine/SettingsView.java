/*
 * View contract for the settings screen's version check, with one callback when an optional newer
 * version exists and another when the installed version is too old and an upgrade is required.
 */
package com.cysaria.health.ecgcollector.mvp.view.mine;

import com.cysaria.health.common.mvp.BaseView;
import com.cysaria.health.common.retrofit.response.VersionResponse;

public interface SettingsView extends BaseView {
    /**
     * 发现有新版本需要升级
     *
     * @param versionResponse
     */
    void showHasVersionUpgrade(VersionResponse versionResponse);

    /**
     * 当前版本太旧，必须升级
     *
     * @param versionResponse
     */
    void onVersionMustBeUpgrade(VersionResponse versionResponse);
}
