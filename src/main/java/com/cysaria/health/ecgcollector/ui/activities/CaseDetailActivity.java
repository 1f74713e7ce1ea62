/*
 * Shows one case record passed in the intent and offers actions that depend on the record's state.
 * onCreate stores the record in mCaseRecord, then initView binds the views, initListener wires the
 * clicks and initData fills the screen. The bottom action button and the title bar's right icon
 * both switch on the same state: they start collection, upload through the presenter, preview or
 * download the report PDF, blank the record out, or preview its XML data. Whether the report
 * exists is checked on disk at ECG_WAVE_PDF_SAVE_PATH + serverId + ".pdf", and
 * onDownloadReportPDFSuccess flips the button once the file arrives.
 */
package com.cysaria.health.ecgcollector.ui.activities;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysaria.health.common.utils.OptUtil;
import com.cysaria.health.common.utils.ToastUtil;
import com.cysaria.health.common.utils.date.DateUtil;
import com.cysaria.health.common.widget.ExpandableLayout;
import com.cysaria.health.common.widget.bar.NormalTitleBar;
import com.cysaria.health.ecgcollector.R;
import com.cysaria.health.ecgcollector.entity.CaseRecord;
import com.cysaria.health.ecgcollector.helper.XMLUtil;
import com.cysaria.health.ecgcollector.mvp.presenter.CaseDetailPresenter;
import com.cysaria.health.ecgcollector.mvp.view.CaseDetailView;

import java.io.File;

/**
 * mCaseRecord, mPresenter and the case actions called below are inherited from
 * CaseHandlerActivity; implementing CaseDetailView lets the presenter call back into this screen.
 */
public class CaseDetailActivity extends CaseHandlerActivity<CaseDetailView, CaseDetailPresenter> implements CaseDetailView {
    private NormalTitleBar mTitleBar;
    private ExpandableLayout mExpandableLayout;
    private TextView mPatientNameTv;
    private TextView mPatientIdentityNumberTv;
    private TextView mPatientAgeTv;
    private TextView mPatientGanderTv;
    private TextView mPatientMobileTv;
    private TextView mCaseNumberTv;
    private TextView mCaseCreateTimeTv;
    private TextView mCaseUploadTime;
    private TextView mCaseFinishTime;
    private TextView mDiagnosisReasonTv;
    private TextView mActionTvBtn;

    @Override
    protected CaseDetailPresenter initPresenter() {
        // Used only by the upload click, which asks it to fetch the remote hospital list.
        return new CaseDetailPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_case_detial);
        Parcelable parcelExtra = getIntent().getParcelableExtra(EXTRA_DATA_CASE_RECORD);
        // The record comes from the EXTRA_DATA_CASE_RECORD extra. Without one the screen closes with a
        // toast, and the return skips the init calls, which all read mCaseRecord.
        if (parcelExtra == null || !(parcelExtra instanceof CaseRecord)) {
            onBackPressed();
            ToastUtil.showToast("加载病历失败");
            return;
        }

        // The instanceof check above guarantees this cast succeeds.
        mCaseRecord = (CaseRecord) parcelExtra;

        initView();

        initListener();

        initData();
    }

    public void initView() {
        mTitleBar = findViewById(R.id.titleBar);
        // Removes the right icon's padding and sizes it to a dp_24 square with a dp_17 right
        // margin.
        int dp24PixelSize = getResources().getDimensionPixelOffset(R.dimen.dp_24);
        int dp17PixelSize = getResources().getDimensionPixelOffset(R.dimen.dp_17);
        ImageView rightImage = mTitleBar.getRightImage();
        rightImage.setPadding(0, 0, 0, 0);
        // This cast assumes the title bar places the icon inside a RelativeLayout; any other
        // parent would throw ClassCastException.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rightImage.getLayoutParams();
        layoutParams.width = dp24PixelSize;
        layoutParams.height = dp24PixelSize;
        layoutParams.rightMargin = dp17PixelSize;
        rightImage.setLayoutParams(layoutParams);
        mExpandableLayout = findViewById(R.id.expandable_layout);
        mPatientNameTv = findViewById(R.id.tv_patient_name);
        mPatientIdentityNumberTv = findViewById(R.id.tv_patient_identity_number);
        mPatientAgeTv = findViewById(R.id.tv_patient_age);
        mPatientGanderTv = findViewById(R.id.tv_patient_gander);
        mPatientMobileTv = findViewById(R.id.tv_patient_mobile);
        mCaseNumberTv = findViewById(R.id.tv_case_number);
        mCaseCreateTimeTv = findViewById(R.id.tv_case_create_time);
        mCaseUploadTime = findViewById(R.id.tv_case_upload_time);
        mCaseFinishTime = findViewById(R.id.tv_case_finish_time);
        mDiagnosisReasonTv = findViewById(R.id.tv_diagnosis_reason);
        mActionTvBtn = findViewById(R.id.tv_btn_action);
    }

    public void initListener() {
        findViewById(R.id.iv_warning_msg_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collapses the warning panel that initData expands for records waiting for
                // collection.
                mExpandableLayout.collapse();
            }
        });

        mActionTvBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // WAITING_DIAGNOSE has no case here, so a click in that state does nothing;
                // initData hides the bottom bar in that state anyway.
                switch (mCaseRecord.getState()) {
                    case WAITING_COLLECT:
                        startCollectMission(mCaseRecord);
                        break;

                    case WAITING_UPLOAD:
                        mPresenter.getRemoteHospitalListThenShowChooseDialog();
                        break;

                    case FINISHED_DIAGNOSE:
                        // Same path check as in initData, repeated so the click follows the file's
                        // current presence rather than the label.
                        File reportPDFFile = new File(XMLUtil.ECG_WAVE_PDF_SAVE_PATH + mCaseRecord.getServerId() + ".pdf");
                        if (reportPDFFile.exists()) {
                            previewReportPDF(mCaseRecord.getServerId());
                        } else {
                            downloadReportPDF(mCaseRecord);
                        }
                        break;
                }
            }
        });

        mTitleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any state not listed makes the right icon do nothing; WAITING_COLLECT blanks the
                // record out, and the other three preview its XML data.
                switch (mCaseRecord.getState()) {
                    case WAITING_COLLECT:
                        blankOutCaseRecord(mCaseRecord);
                        break;

                    case WAITING_UPLOAD:
                    case FINISHED_DIAGNOSE:
                    case WAITING_DIAGNOSE:
                        previewXmlData(mCaseRecord);
                        break;
                }
            }
        });
    }

    public void initData() {
        mTitleBar.setTitle(mCaseRecord.getPatientName());

        // For WAITING_COLLECT the button keeps the text and background defined in the layout,
        // since none is set here.
        switch (mCaseRecord.getState()) {
            case WAITING_COLLECT:
                mTitleBar.setRightImage(getResources().getDrawable(R.drawable.ic_blank_out));
                // Waits 600 ms, then expands the warning panel with a 1000 ms animation.
                mExpandableLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mExpandableLayout.setDuration(1000);
                        mExpandableLayout.expand();
                    }
                }, 600);
                break;

            case WAITING_UPLOAD:
                mTitleBar.setRightImage(getResources().getDrawable(R.drawable.ic_xml_data));
                mActionTvBtn.setText("上传");
                mActionTvBtn.setBackgroundResource(R.drawable.selector_all_corner_00beaa);
                break;

            case FINISHED_DIAGNOSE:
                mTitleBar.setRightImage(getResources().getDrawable(R.drawable.ic_xml_data));
                File reportPDFFile = new File(XMLUtil.ECG_WAVE_PDF_SAVE_PATH + mCaseRecord.getServerId() + ".pdf");
                // The label matches what a click will do: "报告单" previews a PDF already on disk,
                // "下载" starts a download.
                if (reportPDFFile.exists()) {
                    mActionTvBtn.setText("报告单");
                    mActionTvBtn.setBackgroundResource(R.drawable.btn_orange_with_corners_selector);
                } else {
                    mActionTvBtn.setText("下载");
                    mActionTvBtn.setBackgroundResource(R.drawable.btn_green_with_corners_selector);
                }
                findViewById(R.id.ll_case_upload_time).setVisibility(View.VISIBLE);
                mCaseUploadTime.setText(OptUtil.optString(DateUtil.transformDateTime(mCaseRecord.getUploadTime())));
                findViewById(R.id.ll_case_finish_time).setVisibility(View.VISIBLE);
                mCaseFinishTime.setText(OptUtil.optString(DateUtil.transformDateTime(mCaseRecord.getFinishTime())));
                break;

            case WAITING_DIAGNOSE:
                mTitleBar.setRightImage(getResources().getDrawable(R.drawable.ic_xml_data));
                // The bottom bar and its divider are hidden because no action button applies while
                // awaiting diagnosis.
                findViewById(R.id.rl_bottom_bar).setVisibility(View.GONE);
                findViewById(R.id.v_floating_divider_line).setVisibility(View.GONE);
                findViewById(R.id.ll_case_upload_time).setVisibility(View.VISIBLE);
                mCaseUploadTime.setText(OptUtil.optString(DateUtil.transformDateTime(mCaseRecord.getUploadTime())));
                break;
        }

        mPatientNameTv.setText(mCaseRecord.getPatientName());
        mPatientAgeTv.setText(String.valueOf(mCaseRecord.getPatientAge()));
        // Gender 0 is shown as "女"; any other value is shown as "男".
        mPatientGanderTv.setText((mCaseRecord.getPatientGender() == 0) ? "女" : "男");
        mPatientIdentityNumberTv.setText(mCaseRecord.getPatientIdentityNumber());
        mPatientMobileTv.setText(mCaseRecord.getPatientMobile());
        mCaseNumberTv.setText(mCaseRecord.getCaseNumber());
        mCaseCreateTimeTv.setText(OptUtil.optString(DateUtil.transformDateTime(mCaseRecord.getCreateTime())));
        mDiagnosisReasonTv.setText(mCaseRecord.getDiagnosisReason());
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void onDownloadReportPDFSuccess(String serverId) {
        // After the superclass's handling, switches the button to the preview look used by
        // initData; the next click then finds the file and previews it.
        super.onDownloadReportPDFSuccess(serverId);
        mActionTvBtn.setText("报告单");
        mActionTvBtn.setBackgroundResource(R.drawable.btn_orange_with_corners_selector);
    }
}
