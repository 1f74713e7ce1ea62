/*
 * Presenter for the case detail screen that reuses all the case actions of CaseHandlerPresenter
 * and supplies a CaseDetailModel as its model.
 */
package com.cysaria.health.ecgcollector.mvp.presenter;

import com.cysaria.health.ecgcollector.mvp.model.CaseDetailModel;
import com.cysaria.health.ecgcollector.mvp.view.CaseDetailView;

public class CaseDetailPresenter extends CaseHandlerPresenter<CaseDetailView, CaseDetailModel> {

    @Override
    protected CaseDetailModel initModel() {
        return new CaseDetailModel();
    }
}
