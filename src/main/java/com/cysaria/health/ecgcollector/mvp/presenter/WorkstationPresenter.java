/*
 * Pairs WorkstationView with a new WorkstationModel. All other presenter behaviour comes from
 * BasePresenter, since this class adds nothing but the model.
 */
package com.cysaria.health.ecgcollector.mvp.presenter;

import com.cysaria.health.common.mvp.BasePresenter;
import com.cysaria.health.ecgcollector.mvp.model.WorkstationModel;
import com.cysaria.health.ecgcollector.mvp.view.WorkstationView;

public class WorkstationPresenter extends BasePresenter<WorkstationView, WorkstationModel> {

    @Override
    protected WorkstationModel initModel() {
        return new WorkstationModel();
    }
}
