/*
 * View contract for creating a case: success carries the new CaseRecord, patient search results
 * arrive as a list, and a duplicate patient triggers onSamePatientExist, with separate dialogs for
 * creating the case and updating the patient.
 */
package com.cysaria.health.ecgcollector.mvp.view;

import com.cysaria.health.common.mvp.BaseView;
import com.cysaria.health.ecgcollector.entity.CaseRecord;
import com.cysaria.health.ecgcollector.entity.Patient;

import java.util.List;

public interface CreateCaseView extends BaseView {
    void onCreateCaseSuccess(CaseRecord caseRecord);

    void onCreateCaseFailed();

    void showCaseCreatingDialog();

    void hideCaseCreatingDialog();

    void onSearchPatientFailed();

    /**
     * Receives the patient as entered and the stored patient with the same identity number.
     */
    void onSamePatientExist(Patient newPatient, Patient existPatient);

    void onUpdatePatientFailed();

    void showPatientUpdatingDialog();

    void hidePatientUpdatingDialog();

    void onSearchPatientOver(List<Patient> patients);
}
