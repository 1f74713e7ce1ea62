package com.cysaria.health.ecgcollector.mvp.view;

import com.cysaria.health.common.mvp.BaseView;
import com.cysaria.health.ecgcollector.entity.CaseRecord;
import com.cysaria.health.ecgcollector.entity.Patient;

import java.util.List;

/**
 * Callbacks for creating a case and for matching its patient against local and cloud records.
 */
public interface CreateCaseView extends BaseView {
    void onCreateCaseSuccess(CaseRecord caseRecord);

    void onCreateCaseFailed();

    void showCaseCreatingDialog();

    void hideCaseCreatingDialog();

    void onSearchPatientFailed();

    /**
     * Receives both the local and the cloud copy of a patient found in both places.
     */
    void onSamePatientExist(Patient patientInLocal, Patient patientInCloud);

    void onUpdatePatientFailed();

    void showPatientUpdatingDialog();

    void hidePatientUpdatingDialog();

    void onSearchPatientOver(List<Patient> patients);
}
