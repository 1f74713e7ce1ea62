/*
 * Shows the remote hospitals linked to the current user in a vertical list with dividers, using a
 * presenter to fetch them. onCreate builds the list first and then asks the presenter for the
 * hospitals. The presenter answers through the view callbacks below. These either fill the
 * adapter, show the empty view's loading spinner, or show an error or empty state. The refresh
 * button on those states repeats the same request, while a network error closes the screen.
 */
package com.cysaria.health.ecgcollector.ui.activities;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.qmuiteam.qmui.widget.QMUIEmptyView;
import com.cysaria.health.common.mvp.BaseView;
import com.cysaria.health.common.ui.activities.BaseActivity;
import com.cysaria.health.common.utils.UserInfoHelper;
import com.cysaria.health.common.widget.itemdecoration.NormalDividerDecoration;
import com.cysaria.health.ecgcollector.R;
import com.cysaria.health.ecgcollector.adapter.hospital.RemoteHospitalAdapter;
import com.cysaria.health.ecgcollector.app.App;
import com.cysaria.health.ecgcollector.entity.RemoteHospital;
import com.cysaria.health.ecgcollector.mvp.presenter.RemoteHospitalPresenter;
import com.cysaria.health.ecgcollector.mvp.view.RemoteHospitalView;

import java.util.List;

/**
 * 远程医院列表Activity
 */

public class RemoteHospitalActivity extends BaseActivity<BaseView, RemoteHospitalPresenter> implements RemoteHospitalView {

    /**列表*/
    private RecyclerView mRecyclerView;
    /**
     * Covers the list and holds three states: a loading spinner, a load failure and an empty
     * result.
     */
    private QMUIEmptyView mEmptyView;
    private RemoteHospitalAdapter mAdapter;

    @Override
    protected RemoteHospitalPresenter initPresenter() {
        return new RemoteHospitalPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_hopsital);
        initViews();
        setupViews();
        // Runs after setupViews because showHospitalList writes into mAdapter, which must already
        // exist when the presenter answers.
        mPresenter.getHospitalList();
    }

    protected void initViews() {
        mRecyclerView = findViewById(R.id.recyclerView);
        mEmptyView = findViewById(R.id.emptyView);
    }

    private void setupViews() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new NormalDividerDecoration(this));
        mAdapter = new RemoteHospitalAdapter();
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void showLoading() {
        mEmptyView.show(true);
    }

    @Override
    public void hideLoading() {
        mEmptyView.hide();
    }

    /**
     * 通过获取到的远程医院列表，更新adapter
     * @param hospitalList 远程医院列表
     */
    @Override
    public void showHospitalList(List<RemoteHospital> hospitalList) {
        // The default hospital is stored per user id, so it is looked up for whoever is logged in
        // now and passed to the adapter together with the new list.
        String defaultRemoteHospital = UserInfoHelper.getDefaultRemoteHospital(App.getInstance().getCurrentUser().getUserId());
        mAdapter.update(hospitalList, defaultRemoteHospital);
    }

    @Override
    public void showGetHospitalListFailure() {
        // Retrying simply calls the presenter again, and the result arrives through the same
        // callbacks as the first load.
        mEmptyView.show(false, R.drawable.ic_network_error_common, null, "加载远程医院列表失败", "刷新", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.getHospitalList();
            }
        });
    }

    @Override
    public void showDataIsNotAvailable() {
        // Unlike the failure state, this one uses the empty-content icon, but its refresh button
        // makes the same request.
        mEmptyView.show(false, R.drawable.ic_empty_common, null, "没有查询到关联的远程医院", "刷新", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.getHospitalList();
            }
        });
    }

    @Override
    public void showNetworkError() {
        // After the base class handles the network error, going back leaves the screen instead of
        // showing a retry state.
        super.showNetworkError();
        onBackPressed();
    }
}
