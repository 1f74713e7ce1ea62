/*
 * Shows one of a patient's case records as a list item labelled with its upload date, and opens
 * the case detail screen for that record when tapped.
 */
package com.cysaria.health.ecgcollector.adapter.cases;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;
import com.cysaria.health.common.adapter.BaseViewHolder;
import com.cysaria.health.common.utils.OptUtil;
import com.cysaria.health.common.utils.date.DateUtil;
import com.cysaria.health.ecgcollector.entity.CaseRecord;
import com.cysaria.health.ecgcollector.ui.activities.CaseDetailActivity;
import com.cysaria.health.ecgcollector.ui.activities.CaseHandlerActivity;

import java.util.List;

public class PatientCaseRecordViewHolder extends BaseViewHolder<CaseRecord> {

    private QMUICommonListItemView mItemView;

    public PatientCaseRecordViewHolder(View itemView, List<CaseRecord> data) {
        super(itemView, data);
        // The cast requires the inflated row's root view to be a QMUICommonListItemView.
        mItemView = (QMUICommonListItemView) itemView;
        mItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Between a data-set change and the next layout pass the row has no position.
                if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                // Started without a request code, so no result comes back, unlike the detail
                // action in CaseRecordViewHolder.
                Intent intent = new Intent(v.getContext(), CaseDetailActivity.class);
                intent.putExtra(CaseHandlerActivity.EXTRA_DATA_CASE_RECORD, mData.get(getAdapterPosition()));
                v.getContext().startActivity(intent);
            }
        });
    }

    @Override
    protected void setupItemView(CaseRecord caseRecord) {
        // Shows only the upload time, formatted with the pattern yyyy-MM-dd, and the text goes
        // through OptUtil.optString before it is set.
        mItemView.setText(OptUtil.optString(DateUtil.transformDateTime(caseRecord.getUploadTime(), "yyyy-MM-dd")));
    }
}
