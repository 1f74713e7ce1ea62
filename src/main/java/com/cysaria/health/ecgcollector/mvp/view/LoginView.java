/*
 * View contract for login, with separate progress dialogs for online and offline login, a failure
 * callback carrying the cause, and forced and optional upgrade callbacks taking the server's
 * VersionResponse.
 */
package com.cysaria.health.ecgcollector.mvp.view;

import com.cysaria.health.common.mvp.BaseView;
import com.cysaria.health.common.retrofit.response.VersionResponse;

public interface LoginView extends BaseView {
    void onLoginSuccess();

    void onLoginFailure(Throwable throwable);

    void showDoingLoginDialog();

    void hideDoingLoginDialog();

    void onVersionMustBeUpgrade(VersionResponse versionResponse);

    void showHasVersionUpgrade(VersionResponse versionResponse);

    void showDoingLoginWithoutNetworkDialog();

    void hideDoingLoginWithoutNetworkDialog();
}
