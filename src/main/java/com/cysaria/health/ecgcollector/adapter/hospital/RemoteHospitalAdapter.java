/*
 * Lists remote hospitals and lets the user pick one as the default. update replaces the list and
 * the default id, and onBindViewHolder gives the row whose id matches mDefaultID the default
 * label, while every other row gets the settings icon. Tapping a non-default row's settings area
 * opens a popup with a single option. That option stores the new default for the current user and
 * rebinds all rows, so the previous default reverts to showing the settings icon.
 */
package com.cysaria.health.ecgcollector.adapter.hospital;

import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.popup.QMUIPopup;
import com.cysaria.health.common.utils.UserInfoHelper;
import com.cysaria.health.ecgcollector.R;
import com.cysaria.health.ecgcollector.app.App;
import com.cysaria.health.ecgcollector.entity.RemoteHospital;

import java.util.ArrayList;
import java.util.List;

public class RemoteHospitalAdapter extends RecyclerView.Adapter<RemoteHospitalAdapter.ViewHolder> {

    /**
     * The adapter keeps its own list: update copies entries in, so later changes to the caller's
     * list are not seen until update is called again.
     */
    private List<RemoteHospital> mData = new ArrayList<>();

    /**
     * 默认医院的ID
     */
    private String mDefaultID;

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_remote_hospital, parent, false);

        return new ViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final RemoteHospital remoteHospital = mData.get(position);
        holder.titleTv.setText(remoteHospital.getTitle());
        holder.addressTv.setText(remoteHospital.getAddressDetail());
        // An empty or null default id marks no row; if several hospitals share the default id,
        // each of them is shown as default.
        if (!TextUtils.isEmpty(mDefaultID) && mDefaultID.equals(remoteHospital.getId())) {
            holder.settingBtn.setVisibility(View.GONE);
            holder.defaultBtn.setVisibility(View.VISIBLE);
        } else {
            holder.settingBtn.setVisibility(View.VISIBLE);
            holder.defaultBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the popup content in code: a single white-on-dark text option, padded 8dp
     * horizontally and 10dp vertically, anchored to the tapped view.
     */
    private void showSetDefaultPopupWindow(View v, final RemoteHospital remoteHospital) {
        final QMUIPopup qmuiPopup = new QMUIPopup(v.getContext());
        TextView textView = new TextView(v.getContext());
        textView.setLayoutParams(qmuiPopup.generateLayoutParam(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        textView.setLineSpacing(QMUIDisplayHelper.dp2px(v.getContext(), 4), 1f);
        int padding = QMUIDisplayHelper.dp2px(v.getContext(), 10);
        int horizontnalPadding = QMUIDisplayHelper.dp2px(v.getContext(), 8);
        textView.setPadding(horizontnalPadding, padding, horizontnalPadding, padding);
        textView.setText("设为默认医院");
        textView.setTextColor(ContextCompat.getColor(v.getContext(), R.color.white));
        textView.setBackgroundColor(Color.parseColor("#1F2233"));
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qmuiPopup.dismiss();
                // The id is stored before persisting and before notifyDataSetChanged, so the
                // rebind sees the new default and every row updates, not only the tapped one.
                mDefaultID = remoteHospital.getId();
                // The choice is persisted per user, keyed by the current user's id from App.
                UserInfoHelper.setDefaultRemoteHospital(App.getInstance().getCurrentUser().getUserId(), mDefaultID);
                notifyDataSetChanged();
            }
        });
        qmuiPopup.setContentView(textView, R.color.tv_black);
        qmuiPopup.setAnimStyle(2);
        qmuiPopup.setPreferredDirection(1);
        // Both offsets are half the anchor's measured size, negated; for a 40px-tall, 60px-wide
        // anchor they are -20 and -30.
        qmuiPopup.setPositionOffsetYWhenBottom(-(v.getMeasuredHeight() / 2));
        qmuiPopup.setPopupLeftRightMinMargin(-(v.getMeasuredWidth() / 2));
        qmuiPopup.show(v);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView titleTv;
        private TextView addressTv;
        private TextView defaultBtn;
        private ImageView settingBtn;

        public ViewHolder(View itemView) {
            super(itemView);
            titleTv = itemView.findViewById(R.id.tv_title);
            addressTv = itemView.findViewById(R.id.tv_address);
            defaultBtn = itemView.findViewById(R.id.btn_default);
            settingBtn = itemView.findViewById(R.id.btn_setting);
            itemView.findViewById(R.id.layout_setting).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 设置默认医院按钮
                    if (defaultBtn.getVisibility() != View.VISIBLE && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        showSetDefaultPopupWindow(v, mData.get(getAdapterPosition()));
                    }
                }
            });
        }
    }

    public void update(List<RemoteHospital> remoteHospitals, String defaultID) {
        mData.clear();
        // addAll throws NullPointerException on a null list, and by then the old contents have
        // already been cleared.
        mData.addAll(remoteHospitals);
        mDefaultID = defaultID;
        notifyDataSetChanged();
    }
}
