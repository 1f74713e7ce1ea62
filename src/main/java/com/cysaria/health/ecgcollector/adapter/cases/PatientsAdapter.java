/*
 * Creates patient rows from the item_patient layout, giving each PatientsViewHolder the adapter's
 * shared list of patients.
 */
package com.cysaria.health.ecgcollector.adapter.cases;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.cysaria.health.common.adapter.BaseNormalListAdapter;
import com.cysaria.health.ecgcollector.R;
import com.cysaria.health.ecgcollector.entity.Patient;

public class PatientsAdapter extends BaseNormalListAdapter<Patient, PatientsViewHolder> {

    @Override
    public PatientsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PatientsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_patient, parent, false), mData);
    }
}
