/*
 * Asks PatientDetailModel for a patient's recent case records, keyed by name and identity number,
 * and hands the resulting list to PatientDetailView.
 */
package com.cysaria.health.ecgcollector.mvp.presenter;

import com.cysaria.health.common.mvp.BasePresenter;
import com.cysaria.health.common.mvp.model.listener.listener.OnSingleResultListener;
import com.cysaria.health.ecgcollector.entity.CaseRecord;
import com.cysaria.health.ecgcollector.mvp.model.PatientDetailModel;
import com.cysaria.health.ecgcollector.mvp.view.PatientDetailView;

import java.util.List;

public class PatientDetailPresenter extends BasePresenter<PatientDetailView, PatientDetailModel> {

    @Override
    protected PatientDetailModel initModel() {
        return new PatientDetailModel();
    }

    public void loadLast10CaseRecord(String patientName, String patientIdentityNumber) {
        mModel.loadLast10CaseRecord(patientName, patientIdentityNumber, new OnSingleResultListener<List<CaseRecord>>() {
            @Override
            public void onSuccess(List<CaseRecord> result) {
                super.onSuccess(result);
                mView.showLast10CaseRecord(result);
            }

            @Override
            public void onFailure(Throwable throwable) {
                super.onFailure(throwable);
                // On failure the view gets null rather than an error, so showLast10CaseRecord has
                // to treat null as no records. The throwable is not passed on.
                mView.showLast10CaseRecord(null);
            }
        });
    }
}
