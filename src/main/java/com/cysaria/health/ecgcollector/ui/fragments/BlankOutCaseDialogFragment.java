/*
 * A dialog that shows one CaseRecord, read-only, passed in its arguments under the key
 * CaseRecord.class.getSimpleName(). Once the view exists, onViewCreated runs initView,
 * initListener and initData in that order, because initData writes into the TextView fields that
 * initView assigns. The only control is the close icon, which dismisses the dialog. When the
 * arguments are missing or hold no CaseRecord, the dialog dismisses itself and shows a toast
 * instead of rendering empty fields.
 */
package com.cysaria.health.ecgcollector.ui.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.cysaria.health.common.utils.OptUtil;
import com.cysaria.health.common.utils.ToastUtil;
import com.cysaria.health.common.utils.date.DateUtil;
import com.cysaria.health.ecgcollector.R;
import com.cysaria.health.ecgcollector.entity.CaseRecord;

public class BlankOutCaseDialogFragment extends DialogFragment {
    private TextView mPatientNameTv;
    private TextView mPatientAgeTv;
    private TextView mPatientGanderTv;
    private TextView mPatientIdentityNumberTv;
    private TextView mPatientMobileTv;
    private TextView mCaseNumberTv;
    private TextView mDiagnoseReasonTv;
    private TextView mBlankOutDateTv;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies STYLE_NO_TITLE with the app's DialogFragmentStyle theme. setStyle only takes
        // effect if called before the dialog is created, which is why it runs in onCreate.
        setStyle(DialogFragment.STYLE_NO_TITLE,R.style.DialogFragmentStyle);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.fragment_dialog_blank_out_case, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initListener(view);
        initData();
    }

    public void initView(View view) {
        mPatientNameTv = view.findViewById(R.id.tv_patient_name);
        mPatientAgeTv = view.findViewById(R.id.tv_patient_age);
        mPatientGanderTv = view.findViewById(R.id.tv_patient_gander);
        mPatientIdentityNumberTv = view.findViewById(R.id.tv_patient_identity_number);
        mPatientMobileTv = view.findViewById(R.id.tv_patient_mobile);
        mCaseNumberTv = view.findViewById(R.id.tv_case_number);
        mDiagnoseReasonTv = view.findViewById(R.id.tv_diagnosis_reason);
        mBlankOutDateTv = view.findViewById(R.id.tv_blank_out_date);
    }

    public void initListener(View view) {
        view.findViewById(R.id.iv_btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @SuppressLint("SetTextI18n")
    public void initData() {
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            Parcelable parcelable = bundle.getParcelable(CaseRecord.class.getSimpleName());
            // instanceof also rejects null, and it turns away a different Parcelable stored under
            // the same key.
            if (parcelable != null && parcelable instanceof CaseRecord) {
                CaseRecord caseRecord = (CaseRecord)parcelable;
                // Each value gets one leading space to separate it from its label. Gender 1 shows
                // 男, and any other value, such as 0 or 2, shows 女.
                mPatientNameTv.setText(" " +caseRecord.getPatientName());
                mPatientAgeTv.setText(" " +String.valueOf(caseRecord.getPatientAge()));
                mPatientGanderTv.setText(" " +(caseRecord.getPatientGender() == 1 ? "男" : "女"));
                mPatientIdentityNumberTv.setText(" " +caseRecord.getPatientIdentityNumber());
                // OptUtil.optString wraps the fields that may be missing. Name and identity number
                // are joined to the space directly, so a null there prints as "null".
                mPatientMobileTv.setText(" " + OptUtil.optString(caseRecord.getPatientMobile()));
                mCaseNumberTv.setText(" " + OptUtil.optString(caseRecord.getCaseNumber()));
                mDiagnoseReasonTv.setText(" " + OptUtil.optString(caseRecord.getDiagnosisReason()));
                // updateTime is formatted by DateUtil as year-month-day with a 24-hour time, using
                // the pattern yyyy-MM-dd HH:mm:ss.
                mBlankOutDateTv.setText(" " + DateUtil.transformDateTime(caseRecord.getUpdateTime(),"yyyy-MM-dd HH:mm:ss"));
            } else {
                dismiss();
                ToastUtil.showToast("病历信息获取失败");
            }
        } else {
            dismiss();
            ToastUtil.showToast("病历信息获取失败");
        }

    }
}
