/*
 * Pairs MineView with a new MineModel and adds no behaviour beyond creating that model.
 */
package com.cysaria.health.ecgcollector.mvp.presenter;

import com.cysaria.health.common.mvp.BasePresenter;
import com.cysaria.health.ecgcollector.mvp.model.MineModel;
import com.cysaria.health.ecgcollector.mvp.view.MineView;

public class MinePresenter extends BasePresenter<MineView, MineModel> {

    @Override
    protected MineModel initModel() {
        return new MineModel();
    }
}
