/*
 * Presenter for crash reports whose model is a CrashErrorModel. sendCrashInfo hands the CrashInfo
 * to the model's saveInDisk and never touches the view.
 */
package com.cysaria.health.common.mvp.presenter;

import com.cysaria.health.common.entity.CrashInfo;
import com.cysaria.health.common.mvp.BasePresenter;
import com.cysaria.health.common.mvp.model.CrashErrorModel;
import com.cysaria.health.common.mvp.view.CrashErrorView;

public class CrashErrorPresenter extends BasePresenter<CrashErrorView, CrashErrorModel>{

    @Override
    protected CrashErrorModel initModel() {
        return new CrashErrorModel();
    }

    public void sendCrashInfo(final CrashInfo crashInfo){
        this.mModel.saveInDisk(crashInfo);
    }
}
