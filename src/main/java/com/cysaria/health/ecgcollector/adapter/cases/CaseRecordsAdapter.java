/*
 * Creates case record rows from the item_case_record layout and gives every holder the adapter's
 * own list, so row clicks find their record by current adapter position.
 */
package com.cysaria.health.ecgcollector.adapter.cases;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.cysaria.health.common.adapter.BaseNormalListAdapter;
import com.cysaria.health.ecgcollector.R;
import com.cysaria.health.ecgcollector.entity.CaseRecord;

public class CaseRecordsAdapter extends BaseNormalListAdapter<CaseRecord, CaseRecordViewHolder> {


    @Override
    public CaseRecordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CaseRecordViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_case_record, parent, false), mData);
    }
}
