/*
 * Main screen contract: all case-handling callbacks plus login results and the forced or optional
 * upgrade prompts.
 */
package com.cysaria.health.ecgcollector.mvp.view;

import com.cysaria.health.common.retrofit.response.VersionResponse;

public interface MainView extends CaseHandlerView {
    void onLoginSuccess();

    void onLoginFailed();

    void onVersionMustBeUpgrade(VersionResponse versionResponse);

    void showHasVersionUpgrade(VersionResponse versionResponse);
}
