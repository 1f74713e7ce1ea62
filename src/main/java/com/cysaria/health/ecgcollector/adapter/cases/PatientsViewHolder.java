/*
 * Binds a Patient to a collapsible list row and sends its three action buttons to patient screens.
 * Tapping the row toggles the ExpandableLayout and switches the arrow image, swapping the arrow's
 * layout width and height each time so its size follows the image. setupItemView undoes that swap
 * when a recycled row arrives expanded, so every freshly bound non-null row starts collapsed with
 * the right-pointing arrow. Each action listener reads the patient from the base class's list
 * (mData) at the adapter position current at click time. It then starts the target activity with
 * that patient under the key Patient.class.getSimpleName().
 */
package com.cysaria.health.ecgcollector.adapter.cases;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysaria.health.common.adapter.BaseViewHolder;
import com.cysaria.health.common.utils.date.DateUtil;
import com.cysaria.health.common.widget.ExpandableLayout;
import com.cysaria.health.ecgcollector.R;
import com.cysaria.health.ecgcollector.entity.Patient;
import com.cysaria.health.ecgcollector.ui.activities.CreateCaseActivity;
import com.cysaria.health.ecgcollector.ui.activities.PatientCaseRecordActivity;
import com.cysaria.health.ecgcollector.ui.activities.PatientDetailActivity;

import java.util.List;

public class PatientsViewHolder extends BaseViewHolder<Patient> {

    /**
     * 患者名称
     */
    private TextView mPatientNameTv;
    /**
     * 患者性别和年龄 (女,40) "()" 必须包括,如果性别为女 必须显示为"女" 
     */
    private TextView mPatientGanderAndAgeTv;

    /**
     * Arrow whose width and height are swapped on every toggle, so the two values must stay paired
     * with the image shown: right when collapsed, down when expanded.
     */
    private ImageView mItemArrowIv;
    private ExpandableLayout mExpandableLayout;

    public PatientsViewHolder(View itemView, List<Patient> data) {
        super(itemView, data);
        mPatientNameTv = itemView.findViewById(R.id.tv_patient_name);
        mPatientGanderAndAgeTv = itemView.findViewById(R.id.tv_patient_gander_and_age);
        mItemArrowIv = itemView.findViewById(R.id.iv_item_arrow);
        mExpandableLayout = itemView.findViewById(R.id.expandable_layout);
        // A tap anywhere on the row toggles the details; the expanded state is read from the
        // layout itself rather than kept in this holder.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //交换宽高
                ViewGroup.LayoutParams params = mItemArrowIv.getLayoutParams();
                // The swap edits the same params object and reapplies it, so a 10x20 arrow becomes
                // 20x10 and two toggles return it to its original size.
                int width = params.width;
                params.width = params.height;
                params.height = width;
                mItemArrowIv.setLayoutParams(params);
                boolean expanded = mExpandableLayout.isExpanded();
                if (expanded) {
                    mItemArrowIv.setImageResource(R.drawable.ic_case_record_arrow_right);
                    mExpandableLayout.collapse();
                } else {
                    mItemArrowIv.setImageResource(R.drawable.ic_case_record_arrow_down);
                    mExpandableLayout.expand();
                }
            }
        });
        itemView.findViewById(R.id.layout_first_action).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The position is read at click time rather than bind time, so a recycled row
                // opens the patient it currently shows; between a data-set change and the next
                // layout pass there is none.
                if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                Patient patient = mData.get(getAdapterPosition());
                Intent intent = new Intent(v.getContext(), PatientDetailActivity.class);
                // The key is the class's simple name, "Patient", so each receiving activity must
                // read the extra under that same key.
                intent.putExtra(Patient.class.getSimpleName(), patient);
                v.getContext().startActivity(intent);
            }
        });
        itemView.findViewById(R.id.layout_second_action).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                Patient patient = mData.get(getAdapterPosition());
                // Uses the same position guard and extra key as the detail action, but opens case
                // creation for this patient.
                Intent intent = new Intent(v.getContext(), CreateCaseActivity.class);
                intent.putExtra(Patient.class.getSimpleName(), patient);
                v.getContext().startActivity(intent);
            }
        });
        itemView.findViewById(R.id.layout_third_action).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                Patient patient = mData.get(getAdapterPosition());
                // Opens this patient's case records, again passing the patient under the simple
                // class name.
                Intent intent = new Intent(v.getContext(), PatientCaseRecordActivity.class);
                intent.putExtra(Patient.class.getSimpleName(), patient);
                v.getContext().startActivity(intent);
            }
        });
    }

    @Override
    protected void setupItemView(Patient patient) {
        // A null patient leaves the row untouched, so it keeps whatever name, age and expanded
        // state the view last showed.
        if (patient != null) {
            // A recycled view may still be expanded from a previous patient; collapsing here and
            // repeating the click handler's width/height swap keeps the arrow's size and image in
            // step with the collapsed state.
            boolean expanded = this.mExpandableLayout.isExpanded();
            if (expanded) {
                this.mExpandableLayout.collapse(false);
                //交换宽高
                ViewGroup.LayoutParams params = mItemArrowIv.getLayoutParams();
                int width = params.width;
                params.width = params.height;
                params.height = width;
                mItemArrowIv.setLayoutParams(params);
                this.mItemArrowIv.setImageResource(R.drawable.ic_case_record_arrow_right);
            }
            mPatientNameTv.setText(patient.getName());
            // Gender code 0 maps to female; any other value displays as male.
            String ganderStr = patient.getGender() == 0 ? "女" : "男";
            int age = DateUtil.getAge(DateUtil.transformTime(patient.getBirthDay()));
            // For a female patient whose birthday gives age 40 this produces "(女,40)", the format
            // the field comment requires.
            String ganderAndAgeStr = "(" + ganderStr + "," + age + ")";
            mPatientGanderAndAgeTv.setText(ganderAndAgeStr);
        }
    }
}
