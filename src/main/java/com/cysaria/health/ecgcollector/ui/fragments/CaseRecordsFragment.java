/*
 * A paged list of CaseRecord rows built from CaseRecordsAdapter and CaseRecordsModel. The base
 * class provides load-more, while pull-to-refresh is turned off. The query map comes from the
 * caller or, when the caller passes none, from the fragment's arguments.
 */
package com.cysaria.health.ecgcollector.ui.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.cysaria.health.common.adapter.BaseNormalListAdapter;
import com.cysaria.health.common.ui.fragments.BaseRefreshAndLoadMoreListFragment;
import com.cysaria.health.ecgcollector.adapter.cases.CaseRecordViewHolder;
import com.cysaria.health.ecgcollector.adapter.cases.CaseRecordsAdapter;
import com.cysaria.health.ecgcollector.entity.CaseRecord;
import com.cysaria.health.ecgcollector.mvp.model.CaseRecordsModel;

import java.util.HashMap;
import java.util.Map;

public class CaseRecordsFragment extends BaseRefreshAndLoadMoreListFragment<CaseRecord, CaseRecordViewHolder, CaseRecordsModel> {
    /**
     * These are keys for the query map; only PARAMETER_STATE is read from the arguments here.
     */
    public static final String PARAMETER_DATE_START = "date_start";
    public static final String PARAMETER_DATE_END = "date_end";
    public static final String PARAMETER_STATE = "state";

    @Override
    protected Class<CaseRecordsModel> getModelClass() {
        return CaseRecordsModel.class;
    }

    @NonNull
    @Override
    protected BaseNormalListAdapter<CaseRecord, CaseRecordViewHolder> initAdapter() {
        return new CaseRecordsAdapter();
    }

    @Override
    protected boolean enableRefresh() {
        return false;
    }

    /**
     * 设置查询的条件
     */
    @Override
    public void initData(Map<String, Object> parameter) {
        // A null parameter falls back to this class's default, so the state from the arguments
        // is applied on this path too.
        if (parameter == null) {
            super.initData(getDefaultParameter());
        } else {
            super.initData(parameter);
        }
    }

    @Override
    protected Map<String, Object> getDefaultParameter() {
        Map<String, Object> parameter;
        Bundle bundle = getArguments();
        if (bundle != null) {
            // When arguments are present, the map holds only state, which defaults to -1 if that
            // argument is absent, and the base class's default parameters are not merged in.
            // Without arguments, the base default is used unchanged.
            int state = bundle.getInt(PARAMETER_STATE, -1);
            parameter = new HashMap<>();
            parameter.put(PARAMETER_STATE, state);
        } else {
            parameter = super.getDefaultParameter();
        }
        return parameter;
    }
}
