/*
 * Lists one patient's case records with pull-to-refresh and load-more, using the model class and
 * adapter supplied to the base list fragment. When initData gets no map, the query is built from
 * the fragment arguments: patient name, identity number and date range. Without arguments it falls
 * back to the base default.
 */
package com.cysaria.health.ecgcollector.ui.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.cysaria.health.common.adapter.BaseNormalListAdapter;
import com.cysaria.health.common.ui.fragments.BaseRefreshAndLoadMoreListFragment;
import com.cysaria.health.ecgcollector.adapter.cases.PatientCaseRecordAdapter;
import com.cysaria.health.ecgcollector.adapter.cases.PatientCaseRecordViewHolder;
import com.cysaria.health.ecgcollector.entity.CaseRecord;
import com.cysaria.health.ecgcollector.mvp.model.PatientCaseRecordModel;

import java.util.HashMap;
import java.util.Map;

public class PatientCaseRecordFragment extends BaseRefreshAndLoadMoreListFragment<CaseRecord, PatientCaseRecordViewHolder, PatientCaseRecordModel> {
    /**
     * These keys name both the fragment arguments and the query entries, so a caller puts its
     * values into the arguments under these same names.
     */
    public static final String PARAMETER_PATIENT_NAME = "patient_name";
    public static final String PARAMETER_PATIENT_IDENTITY_NUMBER = "patient_identity_number";
    public static final String PARAMETER_DATE_START = "date_start";
    public static final String PARAMETER_DATE_END = "date_end";

    @Override
    protected Class<PatientCaseRecordModel> getModelClass() {
        return PatientCaseRecordModel.class;
    }

    @NonNull
    @Override
    protected BaseNormalListAdapter<CaseRecord, PatientCaseRecordViewHolder> initAdapter() {
        return new PatientCaseRecordAdapter();
    }

    @Override
    public void initData(Map<String, Object> parameter) {
        // A null map means use the argument-based defaults. A non-null map is passed on unchanged.
        if (parameter == null) {
            super.initData(getDefaultParameter());
        } else {
            super.initData(parameter);
        }
    }

    @Override
    protected Map<String, Object> getDefaultParameter() {
        Map<String, Object> parameter = null;
        Bundle arguments = getArguments();
        // Every key is put even when its argument is absent; Bundle.getString then yields null for
        // that entry.
        if (arguments != null) {
            parameter = new HashMap<>();
            parameter.put(PARAMETER_PATIENT_NAME, arguments.getString(PARAMETER_PATIENT_NAME));
            parameter.put(PARAMETER_PATIENT_IDENTITY_NUMBER, arguments.getString(PARAMETER_PATIENT_IDENTITY_NUMBER));
            parameter.put(PARAMETER_DATE_START, arguments.getString(PARAMETER_DATE_START));
            parameter.put(PARAMETER_DATE_END, arguments.getString(PARAMETER_DATE_END));
        } else {
            // No arguments at all falls back to the base class's default query.
            parameter = super.getDefaultParameter();
        }
        return parameter;
    }
}
