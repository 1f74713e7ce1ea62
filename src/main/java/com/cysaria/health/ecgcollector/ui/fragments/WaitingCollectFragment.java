/*
 * Shows case records waiting for collection in a child CaseRecordsFragment, with a warning banner
 * above them. The banner slides open shortly after the view is created and closes from its close
 * icon. onViewCreated runs initView before initData because initData uses the child fragment that
 * initView looks up.
 */
package com.cysaria.health.ecgcollector.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cysaria.health.common.mvp.BasePresenter;
import com.cysaria.health.common.ui.fragments.BaseFragment;
import com.cysaria.health.common.widget.ExpandableLayout;
import com.cysaria.health.ecgcollector.R;
import com.cysaria.health.ecgcollector.entity.CaseRecord;

import java.util.HashMap;
import java.util.Map;

/**
 * 待采集
 */

public class WaitingCollectFragment extends BaseFragment {
    private CaseRecordsFragment mCaseRecordsFragment;
    private ExpandableLayout mWarningMsgExpandableLayout;

    @Override
    protected BasePresenter initPresenter() {
        return null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_waiting_collect, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initData();
    }

    private void initView(View view) {
        mWarningMsgExpandableLayout = view.findViewById(R.id.expandable_layout);
        // Waits 1000 ms, then expands over a 1000 ms animation, so the banner is fully open about
        // two seconds after the view is created.
        mWarningMsgExpandableLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mWarningMsgExpandableLayout.setDuration(1000);
                mWarningMsgExpandableLayout.expand();
            }
        }, 1000);
        // Only collapses the banner; this class opens it only once, through the delayed expand.
        view.findViewById(R.id.iv_warning_msg_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWarningMsgExpandableLayout.collapse();
            }
        });

        // The layout must declare a CaseRecordsFragment with id fragment_case_records, or initData
        // has no list to load.
        mCaseRecordsFragment = (CaseRecordsFragment) getChildFragmentManager().findFragmentById(R.id.fragment_case_records);
    }

    public void initData() {
        Map<String, Object> parameter = new HashMap<>();
        // The query filters by state only, with no date range, unlike the finished-diagnosis
        // screen. The enum ordinal is sent as the value.
        parameter.put(CaseRecordsFragment.PARAMETER_STATE, CaseRecord.State.WAITING_COLLECT.ordinal());
        mCaseRecordsFragment.initData(parameter);
    }
}
