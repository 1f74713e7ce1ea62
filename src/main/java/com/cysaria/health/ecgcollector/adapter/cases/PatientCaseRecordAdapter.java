/*
 * Lists one patient's case records as rows from item_patient_case_record and shares the adapter's
 * list with every holder it creates.
 */
package com.cysaria.health.ecgcollector.adapter.cases;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.cysaria.health.common.adapter.BaseNormalListAdapter;
import com.cysaria.health.ecgcollector.R;
import com.cysaria.health.ecgcollector.entity.CaseRecord;

import java.util.List;

/**
 * patient case history
 */
public class PatientCaseRecordAdapter extends BaseNormalListAdapter<CaseRecord, PatientCaseRecordViewHolder> {
    @Override
    public PatientCaseRecordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PatientCaseRecordViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_patient_case_record, parent, false), mData);
    }

    public void updateData(List<CaseRecord> caseRecords) {
        // The list is refilled in place because each holder keeps a reference to this same list; a
        // full refresh follows, and a null argument throws at addAll.
        mData.clear();
        mData.addAll(caseRecords);
        notifyDataSetChanged();
    }
}
