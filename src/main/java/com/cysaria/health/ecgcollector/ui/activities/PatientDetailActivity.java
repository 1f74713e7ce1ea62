/*
 * Shows one patient's profile and their most recent case records, and offers links to the full
 * history and to a new case. onCreate runs initView, initListener and initData in that order;
 * initData reads the Patient from the intent, fills the text fields and asks
 * PatientDetailPresenter for the last ten records. The presenter answers through
 * showLast10CaseRecord, which either shows the empty message or fills the list adapter. Both links
 * pass the same Patient to the next screen under its simple class name.
 */
package com.cysaria.health.ecgcollector.ui.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qmuiteam.qmui.widget.QMUIEmptyView;
import com.cysaria.health.common.ui.activities.BaseActivity;
import com.cysaria.health.common.utils.OptUtil;
import com.cysaria.health.common.utils.ToastUtil;
import com.cysaria.health.common.widget.bar.NormalTitleBar;
import com.cysaria.health.common.widget.itemdecoration.NormalDividerDecoration;
import com.cysaria.health.ecgcollector.R;
import com.cysaria.health.ecgcollector.adapter.cases.PatientCaseRecordAdapter;
import com.cysaria.health.ecgcollector.entity.CaseRecord;
import com.cysaria.health.ecgcollector.entity.Patient;
import com.cysaria.health.ecgcollector.mvp.presenter.PatientDetailPresenter;
import com.cysaria.health.ecgcollector.mvp.view.PatientDetailView;

import java.util.List;

/**
 * 患者详情页面Activity
 * 显示该患者的基本信息，包括姓名，生日，性别，身份证，联系方式
 * 显示该患者的最近10条记录
 */

public class PatientDetailActivity extends BaseActivity<PatientDetailView, PatientDetailPresenter> implements PatientDetailView {
    private TextView mPatientNameTv;
    private TextView mPatientBirthdayTv;
    private TextView mPatientGanderTv;
    private TextView mPatientIdentityNumberTv;
    private TextView mPatientMobileTv;
    private NormalTitleBar mTitleBar;
    private QMUIEmptyView mEmptyView;
    private PatientCaseRecordAdapter mPatientCaseRecordAdapter;
    private Patient mPatient;

    @Override
    protected PatientDetailPresenter initPresenter() {
        return new PatientDetailPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_detail);

        initView();

        initListener();

        initData();
    }

    public void initView() {
        mTitleBar = findViewById(R.id.titleBar);
        // The title bar's right icon is forced to a dp_24 square with no padding and a dp_17 right
        // margin.
        int rightImageSize = getResources().getDimensionPixelOffset(R.dimen.dp_24);
        int rightMargin = getResources().getDimensionPixelOffset(R.dimen.dp_17);
        ImageView rightImage = mTitleBar.getRightImage();
        rightImage.setPadding(0, 0, 0, 0);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rightImage.getLayoutParams();
        layoutParams.width = rightImageSize;
        layoutParams.height = rightImageSize;
        layoutParams.rightMargin = rightMargin;

        rightImage.setLayoutParams(layoutParams);

        mPatientNameTv = findViewById(R.id.iv_patient_name);
        mPatientBirthdayTv = findViewById(R.id.iv_patient_birthday);
        mPatientGanderTv = findViewById(R.id.iv_patient_gander);
        mPatientIdentityNumberTv = findViewById(R.id.iv_patient_identity_number);
        mPatientMobileTv = findViewById(R.id.iv_patient_mobile);

        mEmptyView = findViewById(R.id.emptyView);
        mEmptyView.setDetailColor(Color.parseColor("#A4A8BC"));
        // The empty view is shown with its loading flag set until the presenter reports records or
        // none.
        mEmptyView.show(true);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        mPatientCaseRecordAdapter = new PatientCaseRecordAdapter();
        recyclerView.setAdapter(mPatientCaseRecordAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        recyclerView.addItemDecoration(new NormalDividerDecoration(this));
    }

    public void initListener() {
        mTitleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The patient is read when the icon is tapped, after initData has set it; the key
                // matches what PatientCaseRecordActivity reads.
                v.getContext().startActivity(new Intent(v.getContext(), PatientCaseRecordActivity.class).putExtra(Patient.class.getSimpleName(), mPatient));
            }
        });

        findViewById(R.id.tv_btn_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the create-case screen for this patient, passed under the same key.
                Intent intent = new Intent(v.getContext(), CreateCaseActivity.class);
                intent.putExtra(Patient.class.getSimpleName(), mPatient);
                v.getContext().startActivity(intent);
            }
        });
    }

    @SuppressLint("SetTextI18n")
    public void initData() {
        // The patient is read here rather than in onCreate, so the listeners above rely on this
        // having run before any tap.
        Parcelable patient = getIntent().getParcelableExtra(Patient.class.getSimpleName());
        if (patient != null && patient instanceof Patient) {
            mPatient = (Patient) patient;
            mPatientNameTv.setText(" " + mPatient.getName());
            mPatientBirthdayTv.setText(" " + mPatient.getBirthDay());
            // Only the value 1 shows the male label; any other value shows the female one.
            mPatientGanderTv.setText(" " + (mPatient.getGender() == 1 ? "男" : "女"));
            mPatientIdentityNumberTv.setText(" " + mPatient.getIdentityNumber());
            mPatientMobileTv.setText(" " + OptUtil.optString(mPatient.getMobile()));

            // Records are matched by name and identity number together, not by a single id.
            mPresenter.loadLast10CaseRecord(mPatient.getName(), mPatient.getIdentityNumber());
        } else {
            onBackPressed();
            ToastUtil.showToast("加载患者信息失败");
        }
    }

    /**
     * Both loading hooks are empty, so the empty view's loading state is the only progress shown.
     */
    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showLast10CaseRecord(List<CaseRecord> caseRecords) {
        // A null or empty list shows the "no data" message and leaves the adapter's current rows
        // in place.
        if (caseRecords == null || caseRecords.size() <= 0) {
            mEmptyView.show(null, "暂无数据!", R.drawable.ic_empty_common);
        } else {
            mEmptyView.hide();

            // A non-empty result hides the empty view and hands the whole list to the adapter.
            mPatientCaseRecordAdapter.updateData(caseRecords);
        }
    }
}
