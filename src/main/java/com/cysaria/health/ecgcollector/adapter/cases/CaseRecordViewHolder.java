/*
 * Binds one case record row: patient name, a gender and age label, an arrow, and an expandable
 * panel with three action slots. Clicking the row expands or collapses the panel, or opens the
 * void dialog for a voided record. On each bind, setupItemView first undoes any expansion left
 * from an earlier record. It then fills the slots and their click handlers according to the
 * record's state, and each action passes the record to a method on the hosting activity. The
 * holder reads the adapter's own list, so row clicks look up their record by current adapter
 * position.
 */
package com.cysaria.health.ecgcollector.adapter.cases;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysaria.health.common.adapter.BaseViewHolder;
import com.cysaria.health.common.ui.activities.BaseActivity;
import com.cysaria.health.common.widget.ExpandableLayout;
import com.cysaria.health.ecgcollector.R;
import com.cysaria.health.ecgcollector.entity.CaseRecord;
import com.cysaria.health.ecgcollector.helper.XMLUtil;
import com.cysaria.health.ecgcollector.ui.activities.CaseDetailActivity;
import com.cysaria.health.ecgcollector.ui.activities.CaseHandlerActivity;
import com.cysaria.health.ecgcollector.ui.activities.MainActivity;
import com.cysaria.health.ecgcollector.ui.fragments.BlankOutCaseDialogFragment;
import com.cysaria.health.ecgcollector.ui.fragments.WorkstationFragment;

import java.io.File;
import java.util.List;

public class CaseRecordViewHolder extends BaseViewHolder<CaseRecord> {

    private TextView mPatientNameTv;
    private TextView mPatientGanderAndAgeTv;
    private ImageView mItemArrowIv;
    /**
     * Kept in step with the arrow image: the row click and setupItemView change the panel and the
     * arrow together.
     */
    private ExpandableLayout mExpandableLayout;

    /**
     * Always opens the case detail screen; only the second and third slots change with the record
     * state.
     */
    private View mFirstActionLayout;
    private View mSecondActionLayout;
    private final ImageView mSecondActionIv;
    private final TextView mSecondActionTv;
    private View mThirdActionLayout;
    private final ImageView mThirdActionIv;
    private final TextView mThirdActionTv;


    public CaseRecordViewHolder(View itemView, List<CaseRecord> data) {
        super(itemView, data);

        mPatientNameTv = itemView.findViewById(R.id.tv_patient_name);
        mPatientGanderAndAgeTv = itemView.findViewById(R.id.tv_patient_gander_and_age);
        mItemArrowIv = itemView.findViewById(R.id.iv_item_arrow);
        mExpandableLayout = itemView.findViewById(R.id.expandable_layout);

        mFirstActionLayout = itemView.findViewById(R.id.layout_first_action);

        mSecondActionLayout = itemView.findViewById(R.id.layout_second_action);
        mSecondActionIv = itemView.findViewById(R.id.iv_second_action);
        mSecondActionTv = itemView.findViewById(R.id.tv_second_action);

        mThirdActionLayout = itemView.findViewById(R.id.layout_third_action);
        mThirdActionIv = itemView.findViewById(R.id.iv_third_action);
        mThirdActionTv = itemView.findViewById(R.id.tv_third_action);

        // This row listener is set once per holder and looks up the record when clicked, while the
        // action listeners in setupItemView are set again on every bind.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, so it follows the row if it moves; between a
                // data-set change and the next layout pass there is none. A voided record opens the
                // void dialog instead of expanding.
                if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                if (mData.get(getAdapterPosition()).getState() == CaseRecord.State.BLANK_OUT) {
                    // The cast assumes the row sits in a BaseActivity; the record goes to the
                    // dialog as a parcelable keyed by the CaseRecord class's simple name.
                    BaseActivity activity = (BaseActivity) v.getContext();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable(CaseRecord.class.getSimpleName(), mData.get(getAdapterPosition()));
                    BlankOutCaseDialogFragment blankOutCaseDialogFragment = new BlankOutCaseDialogFragment();
                    blankOutCaseDialogFragment.setArguments(bundle);
                    blankOutCaseDialogFragment.show(activity.getSupportFragmentManager(), BlankOutCaseDialogFragment.class.getSimpleName());
                } else {
                    // Width and height are swapped on every toggle, the same swap setupItemView
                    // makes when it resets the row, so after an even number of swaps the arrow is
                    // back to its layout size.
                    ViewGroup.LayoutParams layoutParams = mItemArrowIv.getLayoutParams();
                    int width = layoutParams.width;
                    layoutParams.width = layoutParams.height;
                    layoutParams.height = width;
                    mItemArrowIv.setLayoutParams(layoutParams);
                    // The state read before toggling decides the new image: an expanded panel gets
                    // the right arrow and collapses, a collapsed one gets the down arrow and
                    // expands.
                    boolean expanded = mExpandableLayout.isExpanded();
                    if (expanded) {
                        mItemArrowIv.setImageResource(R.drawable.ic_case_record_arrow_right);
                        mExpandableLayout.collapse();
                    } else {
                        mItemArrowIv.setImageResource(R.drawable.ic_case_record_arrow_down);
                        mExpandableLayout.expand();
                    }
                }
            }
        });
    }

    @Override
    protected void setupItemView(CaseRecord caseRecord) {

        if (caseRecord != null) {

            // A recycled holder may still be expanded from the record it showed before, so the
            // panel is collapsed and the arrow gets back its right-pointing image and swapped size
            // before the new record is bound.
            if (mExpandableLayout.isExpanded()) {
                mExpandableLayout.collapse(false);
                ViewGroup.LayoutParams layoutParams = mItemArrowIv.getLayoutParams();
                int width = layoutParams.width;
                layoutParams.width = layoutParams.height;
                layoutParams.height = width;
                mItemArrowIv.setLayoutParams(layoutParams);
                mItemArrowIv.setImageResource(R.drawable.ic_case_record_arrow_right);
            }

            // 通用界面
            mPatientNameTv.setText(caseRecord.getPatientName());
            // Gender 0 shows 女 and any other value shows 男; for example, gender 1 and age 45 give
            // (男,45).
            String gender = caseRecord.getPatientGender() == 0 ? "女" : "男";
            String ganderAndAgeStr = "(" + gender + "," + caseRecord.getPatientAge() + ")";
            mPatientGanderAndAgeTv.setText(ganderAndAgeStr);
            // Each action listener keeps the record passed to this bind, so it acts on the record
            // bound last instead of reading the adapter position.
            mFirstActionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Outside a BaseActivity this click does nothing.
                    if (v.getContext() instanceof BaseActivity) {
                        Intent intent = new Intent(v.getContext(), CaseDetailActivity.class);
                        // REQUEST_CODE_CASE_DETAIL is the request code that the hosting activity
                        // receives back in onActivityResult.
                        intent.putExtra(CaseHandlerActivity.EXTRA_DATA_CASE_RECORD, caseRecord);
                        ((BaseActivity) v.getContext()).startActivityForResult(intent, WorkstationFragment.REQUEST_CODE_CASE_DETAIL);
                    }
                }
            });
            // Made visible on every bind because WAITING_DIAGNOSE hides it and the holder may be
            // reused for a record in another state.
            mThirdActionLayout.setVisibility(View.VISIBLE);
            // Every named state sets the second slot's icon, color, text and listener and either
            // fills or hides the third, so nothing from an earlier record shows through; the
            // default case changes neither slot.
            switch (caseRecord.getState()) {
                // 根据状态设置部分界面
                case WAITING_COLLECT:
                    // 第二个 Action （采集）
                    mSecondActionIv.setImageResource(R.drawable.ic_case_record_item_collect);
                    mSecondActionTv.setTextColor(Color.parseColor("#FF6925"));
                    mSecondActionTv.setText("采集");
                    // 第三个 Action （作废）
                    mThirdActionIv.setImageResource(R.drawable.ic_case_record_item_blank_out);
                    mThirdActionTv.setTextColor(Color.parseColor("#FF1F1F"));
                    mThirdActionTv.setText("作废");

                    mSecondActionLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Action slots respond only inside MainActivity; in any other host the
                            // click is ignored.
                            if (v.getContext() instanceof MainActivity) {
                                ((MainActivity) v.getContext()).startCollectMission(caseRecord);
                            }
                        }
                    });
                    mThirdActionLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v.getContext() instanceof MainActivity) {
                                ((MainActivity) v.getContext()).blankOutCaseRecord(caseRecord);
                            }
                        }
                    });
                    break;
                case WAITING_UPLOAD:
                    // 第二个 Action （上传）
                    mSecondActionIv.setImageResource(R.drawable.ic_case_record_item_upload);
                    mSecondActionTv.setTextColor(Color.parseColor("#00BEAA"));
                    mSecondActionTv.setText("上传");
                    mSecondActionLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v.getContext() instanceof MainActivity) {
                                ((MainActivity) v.getContext()).uploadCase(caseRecord);
                            }
                        }
                    });
                    // 第三个 Action （元数据）
                    mThirdActionIv.setImageResource(R.drawable.ic_case_record_item_xml_data);
                    mThirdActionTv.setTextColor(Color.parseColor("#FAA700"));
                    mThirdActionTv.setText("元数据");
                    mThirdActionLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v.getContext() instanceof MainActivity) {
                                ((MainActivity) v.getContext()).previewXmlData(caseRecord);
                            }
                        }
                    });
                    break;
                case WAITING_DIAGNOSE:
                    // waiting diagnose state
                    // 第二个 action （元数据）
                    mSecondActionIv.setImageResource(R.drawable.ic_case_record_item_xml_data);
                    mSecondActionTv.setTextColor(Color.parseColor("#FAA700"));
                    mSecondActionTv.setText("元数据");
                    mSecondActionLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v.getContext() instanceof MainActivity) {
                                ((MainActivity) v.getContext()).previewXmlData(caseRecord);
                            }
                        }
                    });
                    mThirdActionLayout.setVisibility(View.GONE); // hide the third action
                    break;
                case FINISHED_DIAGNOSE:
                    // finished diagnose state
                    File reportPDFFile = new File(XMLUtil.ECG_WAVE_PDF_SAVE_PATH + caseRecord.getServerId() + ".pdf");
                    // Checked only at bind time, so a report downloaded later shows as the report
                    // action once the row is bound again.
                    if (reportPDFFile.exists()) {
                        // second action （报告单）
                        mSecondActionIv.setImageResource(R.drawable.ic_case_record_item_report);
                        mSecondActionTv.setTextColor(Color.parseColor("#FF6925"));
                        mSecondActionTv.setText("报告单");
                        mSecondActionLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (v.getContext() instanceof MainActivity) {
                                    ((MainActivity) v.getContext()).previewReportPDF(caseRecord.getServerId());

                                }
                            }
                        });
                    } else {
                        // With no local file the slot offers a download instead, which passes the
                        // whole record rather than only the server id.
                        mSecondActionIv.setImageResource(R.drawable.ic_case_record_item_download);
                        mSecondActionTv.setTextColor(Color.parseColor("#0DCC4B"));
                        mSecondActionTv.setText("下载");
                        mSecondActionTv.requestLayout();
                        mSecondActionLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (v.getContext() instanceof MainActivity) {
                                    ((MainActivity) v.getContext()).downloadReportPDF(caseRecord);
                                }
                            }
                        });
                    }
                    // 第三个 Action （元数据）
                    mThirdActionIv.setImageResource(R.drawable.ic_case_record_item_xml_data);
                    mThirdActionTv.setTextColor(Color.parseColor("#FAA700"));
                    mThirdActionTv.setText("元数据");
                    mThirdActionLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v.getContext() instanceof MainActivity) {
                                ((MainActivity) v.getContext()).previewXmlData(caseRecord);
                            }
                        }
                    });
                    break;
                default:
                    break;
            }

        }
    }
}
