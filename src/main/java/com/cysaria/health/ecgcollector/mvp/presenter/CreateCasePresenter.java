/*
 * Creates a new case in two chained model steps: first it saves the patient, either as a new
 * patient or as an update to an existing one, then it creates the case record for the saved
 * patient with the inpatient number and diagnosis reason. A fuzzy name search lets the view offer
 * existing patients. The creating or updating dialog stays open across both steps and is hidden
 * only when the chain ends, whichever way it ends.
 */
package com.cysaria.health.ecgcollector.mvp.presenter;

import com.cysaria.health.common.mvp.BasePresenter;
import com.cysaria.health.common.mvp.model.listener.listener.OnSingleResultListener;
import com.cysaria.health.ecgcollector.entity.CaseRecord;
import com.cysaria.health.ecgcollector.entity.Patient;
import com.cysaria.health.ecgcollector.mvp.model.CreateCaseModel;
import com.cysaria.health.ecgcollector.mvp.view.CreateCaseView;

import java.util.List;

public class CreateCasePresenter extends BasePresenter<CreateCaseView, CreateCaseModel> {

    @Override
    protected CreateCaseModel initModel() {
        return new CreateCaseModel();
    }

    /**
     * 模糊查询指定姓名的患者
     *
     * @param patientName 患者姓名
     */
    public void searchPatientByNameFuzzy(String patientName) {
        // Search results and failures go straight to the view, with no progress dialog.
        mModel.searchPatientByNameFuzzy(patientName, new OnSingleResultListener<List<Patient>>() {
            @Override
            public void onSuccess(List<Patient> result) {
                super.onSuccess(result);
                mView.onSearchPatientOver(result);
            }

            @Override
            public void onFailure(Throwable throwable) {
                super.onFailure(throwable);
                mView.onSearchPatientFailed();
            }
        });
    }

    /**
     * 首先创建新的患者,然后创建新的病例
     *
     * @param patient         已经完善并核对的患者信息
     * @param caseNumber      住院号
     * @param diagnosisReason 诊断原因
     */
    public void createNewPatient(final Patient patient, final String caseNumber, final String diagnosisReason) {
        mView.showCaseCreatingDialog();
        mModel.createNewPatient(patient, new OnSingleResultListener<Object[]>() {
            @Override
            public void onSuccess(Object[] result) {
                super.onSuccess(result);
                // The model result is an array: index 0 holds an Integer status code and index 1
                // the Patient the model returned.
                int code = (Integer) result[0];
                final Patient resultPatient = (Patient) result[1];
                if (code == mModel.FAIL_CODE_PATIENT_EXIST) {
                    //若检测到相同的患者已经存在,则弹出是否是一个人的弹窗,传入原来的patient,以便点击确认后可以再度提交保存
                    mView.hideCaseCreatingDialog();
                    // The patient passed in, not the one returned, is handed to the view so it can
                    // be submitted again once the user confirms.
                    mView.onSamePatientExist(patient, resultPatient);
                } else if (code == 1) {
                    //在创建新患者成功后,根据新的患者信息,创建对应患者的新病历
                    mModel.createNewCase(resultPatient, caseNumber, diagnosisReason, new OnSingleResultListener<CaseRecord>() {
                        @Override
                        public void onSuccess(CaseRecord caseRecord) {
                            super.onSuccess(caseRecord);
                            mView.hideCaseCreatingDialog();
                            mView.onCreateCaseSuccess(caseRecord);
                        }

                        @Override
                        public void onFailure(Throwable throwable) {
                            super.onFailure(throwable);
                            mView.hideCaseCreatingDialog();
                            mView.onCreateCaseFailed();
                        }
                    });
                } else {
                    // Any status code other than the patient-exists code or 1 is treated as a
                    // failed case creation; a code of 0, for example, ends here.
                    mView.hideCaseCreatingDialog();
                    mView.onCreateCaseFailed();
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                super.onFailure(throwable);
                mView.hideCaseCreatingDialog();
                mView.onCreateCaseFailed();
            }
        });
    }

    /**
     * 首先更新已经存在的患者,然后创建新的病例
     *
     * @param patient         已经完善并核对的患者信息
     * @param caseNumber      住院号
     * @param diagnosisReason 诊断原因
     */
    public void updateExistPatient(Patient patient, final String caseNumber, final String diagnosisReason) {
        // Uses the patient-updating dialog for the whole chain, unlike createNewPatient.
        mView.showPatientUpdatingDialog();
        mModel.updateExistPatient(patient, new OnSingleResultListener<Patient>() {
            @Override
            public void onSuccess(Patient resultPatient) {
                super.onSuccess(resultPatient);
                //在完成患者的更新操作后,根据患者的信息,创建对应的病例
                mModel.createNewCase(resultPatient, caseNumber, diagnosisReason, new OnSingleResultListener<CaseRecord>() {
                    @Override
                    public void onSuccess(CaseRecord caseRecord) {
                        super.onSuccess(caseRecord);
                        // The dialog is hidden only after the case step, so it covers both the
                        // update and the case creation.
                        mView.hidePatientUpdatingDialog();
                        mView.onCreateCaseSuccess(caseRecord);
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        super.onFailure(throwable);
                        mView.hidePatientUpdatingDialog();
                        mView.onCreateCaseFailed();
                    }
                });
            }

            // A failed update reports onUpdatePatientFailed and no case is created, while a
            // failure in the later case step reports onCreateCaseFailed instead.
            @Override
            public void onFailure(Throwable throwable) {
                super.onFailure(throwable);
                mView.hidePatientUpdatingDialog();
                mView.onUpdatePatientFailed();

            }
        });
    }
}
