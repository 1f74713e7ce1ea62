/*
 * Shows remote hospitals as a single-choice list and remembers which one is chosen. initData loads
 * the list and an optional preselected hospital. A row tap makes that row's hospital the choice
 * and rebinds every row. Each bind highlights the row whose id equals the chosen id, and callers
 * read the result through getChoseHospital.
 */
package com.cysaria.health.ecgcollector.adapter.hospital;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cysaria.health.ecgcollector.R;
import com.cysaria.health.ecgcollector.entity.RemoteHospital;

import java.util.ArrayList;
import java.util.List;

/**
 * 医院选择 Adapter
 */
public class RemoteHospitalChooseAdapter extends RecyclerView.Adapter {

    private List<RemoteHospital> mData = new ArrayList<>();

    /**
     * Starts empty so that no row matches until a hospital is chosen; both writers update it
     * together with mChoseHospital.
     */
    private String mChoseHospitalId = "";
    private RemoteHospital mChoseHospital;


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_remote_hospital_choose, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            ((ViewHolder) holder).initData(mData.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public void initData(List<RemoteHospital> hospitals, RemoteHospital choseHospital) {
        mData.clear();
        mData.addAll(hospitals);
        // A null choice keeps the previous selection rather than clearing it, so reloading the
        // list without a choice preserves the highlight.
        if (null != choseHospital) {
            mChoseHospital = choseHospital;
            mChoseHospitalId = mChoseHospital.getId();
        }
        notifyDataSetChanged();
    }

    /**
     * Returns null until initData receives a hospital or the user taps a row.
     */
    public RemoteHospital getChoseHospital() {
        return mChoseHospital;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private View mRemoteHospitalChoseIv;
        private TextView mHospitalNameTv;
        private TextView mHospitalAddressTv;

        public ViewHolder(View itemView) {
            super(itemView);

            mRemoteHospitalChoseIv = itemView.findViewById(R.id.iv_remote_hospital_chose);
            mHospitalNameTv = itemView.findViewById(R.id.tv_hospital_name);
            mHospitalAddressTv = itemView.findViewById(R.id.tv_hospital_address);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    RemoteHospital choseHos = mData.get(getAdapterPosition());
                    String choseId = choseHos.getId();
                    // Tapping the row that is already chosen changes nothing and skips the full
                    // rebind.
                    if (!choseId.equals(mChoseHospitalId)) {
                        mChoseHospital = choseHos;
                        mChoseHospitalId = choseHos.getId();
                        // A whole-list refresh is used because the previously chosen row must also
                        // lose its highlight, and its position is not tracked.
                        notifyDataSetChanged();
                    }
                }
            });
        }

        public void initData(RemoteHospital hospital) {
            String id = hospital.getId();
            // Chosen rows show the marker and orange text; other rows use INVISIBLE rather than
            // GONE, so the marker keeps its space and the text does not shift between states.
            if (mChoseHospitalId.equals(id)) {
                mRemoteHospitalChoseIv.setVisibility(View.VISIBLE);
                mHospitalNameTv.setTextColor(mRemoteHospitalChoseIv.getResources().getColor(R.color.orange_main));
                mHospitalAddressTv.setTextColor(mRemoteHospitalChoseIv.getResources().getColor(R.color.orange_main));
            } else {
                mRemoteHospitalChoseIv.setVisibility(View.INVISIBLE);
                mHospitalNameTv.setTextColor(mRemoteHospitalChoseIv.getResources().getColor(R.color.black));
                mHospitalAddressTv.setTextColor(mRemoteHospitalChoseIv.getResources().getColor(R.color.black));
            }
            mHospitalNameTv.setText(hospital.getTitle());
            mHospitalAddressTv.setText(hospital.getAddressDetail());
        }
    }
}
