/*
 * Shows a start and end date for finished-diagnosis case records and sends the chosen range to a
 * nested CaseRecordsFragment. onViewCreated runs initView, initListener and then initData, in that
 * order. initData reads the selected days back from the two DatePickerDialog instances, so both
 * dialogs and the child fragment must exist before it runs. Picking a start date can move the end
 * date forward and raises the end picker's minimum. Both pickers' callbacks call initData again to
 * reload the list.
 */
package com.cysaria.health.ecgcollector.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cysaria.health.common.mvp.BasePresenter;
import com.cysaria.health.common.ui.fragments.BaseFragment;
import com.cysaria.health.common.utils.date.DateUtil;
import com.cysaria.health.ecgcollector.R;
import com.cysaria.health.ecgcollector.entity.CaseRecord;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.date.MonthAdapter;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class FinishedDiagnoseFragment extends BaseFragment {
    /**
     * Declared in this fragment's layout and found through the child fragment manager; initData
     * hands it the query map on every date change.
     */
    private CaseRecordsFragment mCaseRecordsFragment;
    /**
     * These dialogs hold the selected dates that initData reads; the text views only display them.
     */
    private DatePickerDialog mStartDatePickerDialogFragment, mEndDatePickerDialogFragment;
    private TextView mStartDateTv, mEndDateTv;

    @Override
    protected BasePresenter initPresenter() {
        return null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_finished_diagnose, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initListener(view);
        initData();
    }

    public void initView(View view) {
        mStartDateTv = view.findViewById(R.id.tv_start_date);
        mEndDateTv = view.findViewById(R.id.tv_end_date);

        // Both labels start at today, which matches the initial day given to both pickers from
        // todayCalendar.
        String today = DateUtil.transformDateTime(new Date(), "yyyy-MM-dd");
        mStartDateTv.setText(today);
        mEndDateTv.setText(today);

        // Found by id, so the layout must declare a CaseRecordsFragment with id
        // fragment_case_records before initData can run.
        mCaseRecordsFragment = (CaseRecordsFragment) getChildFragmentManager().findFragmentById(R.id.fragment_case_records);
        // One Calendar serves as the initial day of both pickers, the maximum date of both, and
        // the first minimum date of the end picker.
        Calendar todayCalendar = Calendar.getInstance();
        mStartDatePickerDialogFragment = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                // monthOfYear is zero-based, so 1 is added and single digits are zero-padded;
                // monthOfYear 2 with dayOfMonth 5 gives the month and day parts 03 and 05.
                String dateStr = year + "-" + (monthOfYear + 1 < 10 ? "0" + (monthOfYear + 1) : monthOfYear + 1) + "-" + (dayOfMonth < 10 ? "0" + dayOfMonth : dayOfMonth);
                mStartDateTv.setText(dateStr);
                Calendar startDate = Calendar.getInstance();
                startDate.set(year, monthOfYear, dayOfMonth);
                // The end day comes from the end dialog itself, not from its label, so it reflects
                // any earlier automatic correction.
                MonthAdapter.CalendarDay selectedDay = mEndDatePickerDialogFragment.getSelectedDay();
                Calendar endDate = Calendar.getInstance();
                endDate.set(selectedDay.getYear(), selectedDay.getMonth(), selectedDay.getDay());
                // 如果结束日期早于起始日期，则自动改为起始日期
                if (startDate.after(endDate)) {
                    // Moves the end dialog's own selection as well as its label, because initData
                    // reads the dialog and would otherwise send the old end day.
                    mEndDatePickerDialogFragment.onDayOfMonthSelected(year, monthOfYear, dayOfMonth);
                    mEndDateTv.setText(dateStr);
                }
                // 设置之后结束日期不能小于起始日期
                mEndDatePickerDialogFragment.setMinDate(startDate);
                // 重设检索参数
                initData();
            }
        }, todayCalendar);
        mStartDatePickerDialogFragment.setAccentColor(getResources().getColor(R.color.orange_main));
        mStartDatePickerDialogFragment.setVersion(DatePickerDialog.Version.VERSION_2);
        mStartDatePickerDialogFragment.setCancelColor(getResources().getColor(R.color.tv_gray_hint));
        // The start date cannot be after today.
        mStartDatePickerDialogFragment.setMaxDate(todayCalendar);

        mEndDatePickerDialogFragment = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                // Same zero-padded yyyy-MM-dd format as the start label and initData.
                String dateStr = year + "-" + (monthOfYear + 1 < 10 ? "0" + (monthOfYear + 1) : monthOfYear + 1) + "-" + (dayOfMonth < 10 ? "0" + dayOfMonth : dayOfMonth);
                mEndDateTv.setText(dateStr);
                // Reloads the list with the new end date; the start date is unchanged.
                initData();
            }
        }, todayCalendar);
        mEndDatePickerDialogFragment.setAccentColor(getResources().getColor(R.color.orange_main));
        mEndDatePickerDialogFragment.setVersion(DatePickerDialog.Version.VERSION_2);
        mEndDatePickerDialogFragment.setCancelColor(getResources().getColor(R.color.tv_gray_hint));
        // The end date is also capped at today.
        mEndDatePickerDialogFragment.setMaxDate(todayCalendar);
        // 设置之后结束日期不能小于起始日期
        mEndDatePickerDialogFragment.setMinDate(todayCalendar);
    }

    /**
     * The isAdded checks stop a second tap from showing a dialog that is already on screen. The
     * dialogs go to the activity's fragment manager, not this fragment's child manager.
     */
    public void initListener(View view) {
        view.findViewById(R.id.ll_start_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mStartDatePickerDialogFragment.isAdded()) {
                    mStartDatePickerDialogFragment.show(getActivity().getFragmentManager(), "StartDateFragment");
                }
            }
        });
        view.findViewById(R.id.ll_end_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mEndDatePickerDialogFragment.isAdded()) {
                    mEndDatePickerDialogFragment.show(getActivity().getFragmentManager(), "EndDateFragment");
                }
            }
        });
    }

    /**
     * Builds the query from the two dialogs' selected days, always using the finished-diagnosis
     * state. Each date is formatted like the labels: year, one-based month and day, each
     * zero-padded to two digits.
     */
    public void initData() {
        // 起始日期
        MonthAdapter.CalendarDay selectedStartDay = mStartDatePickerDialogFragment.getSelectedDay();
        String startDate = selectedStartDay.getYear() + "-" + (selectedStartDay.getMonth() + 1 < 10 ? "0" + (selectedStartDay.getMonth() + 1) : selectedStartDay.getMonth() + 1)
                + "-" + (selectedStartDay.getDay() < 10 ? "0" + selectedStartDay.getDay() : selectedStartDay.getDay());
        // 结束日期
        MonthAdapter.CalendarDay selectedEndDay = mEndDatePickerDialogFragment.getSelectedDay();
        String endDate = selectedEndDay.getYear() + "-" + (selectedEndDay.getMonth() + 1 < 10 ? "0" + (selectedEndDay.getMonth() + 1) : selectedEndDay.getMonth() + 1)
                + "-" + (selectedEndDay.getDay() < 10 ? "0" + selectedEndDay.getDay() : selectedEndDay.getDay());
        Map<String, Object> parameter = new HashMap<>();
        // The enum ordinal is sent, so reordering the CaseRecord.State constants changes the value
        // the query carries.
        parameter.put(CaseRecordsFragment.PARAMETER_STATE, CaseRecord.State.FINISHED_DIAGNOSE.ordinal());
        parameter.put(CaseRecordsFragment.PARAMETER_DATE_START, startDate);
        parameter.put(CaseRecordsFragment.PARAMETER_DATE_END, endDate);
        mCaseRecordsFragment.initData(parameter);
    }
}
