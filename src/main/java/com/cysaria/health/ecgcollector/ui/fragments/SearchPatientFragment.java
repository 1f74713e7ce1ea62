/*
 * Shows patient search results from PatientsModel through PatientsAdapter, with pull-to-refresh
 * and automatic data refresh both turned off. The loading indicator is hidden at creation, and
 * results depend on the query passed to initData. The patient name "code:All" keeps the base
 * class's empty-state icon and message. Any other name shows a no-matching-patient icon and
 * message instead.
 */
package com.cysaria.health.ecgcollector.ui.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.cysaria.health.common.adapter.BaseNormalListAdapter;
import com.cysaria.health.common.ui.fragments.BaseRefreshAndLoadMoreListFragment;
import com.cysaria.health.ecgcollector.R;
import com.cysaria.health.ecgcollector.adapter.cases.PatientsAdapter;
import com.cysaria.health.ecgcollector.adapter.cases.PatientsViewHolder;
import com.cysaria.health.ecgcollector.entity.Patient;
import com.cysaria.health.ecgcollector.mvp.model.PatientsModel;

import java.util.Map;

/**
 * 检索病人
 */
public class SearchPatientFragment extends BaseRefreshAndLoadMoreListFragment<Patient, PatientsViewHolder, PatientsModel> {
    public static final String PARAMETER_PATIENT_NAME = "patient_name";

    @Override
    protected Class<PatientsModel> getModelClass() {
        return PatientsModel.class;
    }

    @NonNull
    @Override
    protected BaseNormalListAdapter<Patient, PatientsViewHolder> initAdapter() {
        return new PatientsAdapter();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Hides the loading indicator right after the base setup.
        hideLoading();
    }

    @Override
    public void initData(Map<String, Object> parameter) {
        if (parameter == null) {
            // Unlike the case-record list, a null map uses the base default directly rather than
            // building a query from arguments.
            super.initData(super.getDefaultParameter());
        } else {
            super.initData(parameter);
        }
    }

    @Override
    protected boolean enableRefresh() {
        return false;
    }

    @Override
    protected boolean isNeedRefreshData() {
        return false;
    }

    @Override
    protected int getEmptyIcon() {
        // Uses the query kept by the base class; only the exact name "code:All" keeps the base
        // icon, and every other stored name gets the no-result icon.
        return (mParameter != null && mParameter.get(PARAMETER_PATIENT_NAME).equals("code:All")) ? super.getEmptyIcon() : R.drawable.ic_no_search_patient;
    }

    @Override
    protected String getEmptyTipMessage() {
        // Uses the same "code:All" test as the icon, so the message and the icon always change
        // together.
        return (mParameter != null && mParameter.get(PARAMETER_PATIENT_NAME).equals("code:All")) ? super.getEmptyTipMessage() : "没有你要找的患者!";
    }
}
