/*
 * Patient detail contract with one callback that receives the patient's recent case records as a
 * list.
 */
package com.cysaria.health.ecgcollector.mvp.view;

import com.cysaria.health.common.mvp.BaseView;
import com.cysaria.health.ecgcollector.entity.CaseRecord;

import java.util.List;

public interface PatientDetailView extends BaseView {
    void showLast10CaseRecord(List<CaseRecord> last10Cases);
}
