/*
 * Lists case records in the blank-out state within a date range chosen through two date picker
 * dialogs. Both labels and both pickers start at today's date. Each confirmed pick rewrites its
 * label and calls initData. initData reads the selected day back from both pickers, formats each
 * as yyyy-MM-dd, and hands the state and the range to the embedded CaseRecordsFragment. The start
 * picker's listener also limits the end picker, so the end date can never fall before the start
 * date.
 */
package com.cysaria.health.ecgcollector.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cysaria.health.common.mvp.BasePresenter;
import com.cysaria.health.common.ui.activities.BaseActivity;
import com.cysaria.health.common.utils.date.DateUtil;
import com.cysaria.health.ecgcollector.R;
import com.cysaria.health.ecgcollector.entity.CaseRecord;
import com.cysaria.health.ecgcollector.ui.fragments.CaseRecordsFragment;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.date.MonthAdapter;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class BlankOutCaseRecordActivity extends BaseActivity {

    private TextView mStartDateTv;
    private TextView mEndDateTv;
    private DatePickerDialog mStartDatePickerDialogFragment;
    private DatePickerDialog mEndDatePickerDialogFragment;
    /**
     * Looked up in the layout by id rather than created here; initData calls it on every reload,
     * so the layout must contain this fragment.
     */
    private CaseRecordsFragment mCaseRecordsFragment;

    @Override
    protected BasePresenter initPresenter() {
        // No presenter is created for this screen.
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blank_out_case_record);
        // initView must run first: it builds both pickers, and initData reads their selected days.
        initView();
        initListener();
        initData();
    }

    public void initView() {
        mStartDateTv = findViewById(R.id.tv_start_date);
        mEndDateTv = findViewById(R.id.tv_end_date);
        // Both labels begin at today, matching the pickers, which are created with todayCalendar
        // selected.
        String today = DateUtil.transformDateTime(new Date(), "yyyy-MM-dd");
        mStartDateTv.setText(today);
        mEndDateTv.setText(today);
        mCaseRecordsFragment = (CaseRecordsFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_case_records);

        Calendar todayCalendar = Calendar.getInstance();
        mStartDatePickerDialogFragment = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                // monthOfYear is zero-based, so one is added, and single digits get a leading
                // zero: monthOfYear 2 with dayOfMonth 5 gives "-03-05".
                String dateStr = year + "-" + ((monthOfYear + 1) < 10 ? ("0" + (monthOfYear + 1)) : (monthOfYear + 1)) + "-" + ((dayOfMonth < 10) ? ("0" + (dayOfMonth)) : dayOfMonth);
                mStartDateTv.setText(dateStr);
                // Only the date fields are set, so both calendars otherwise keep the current time
                // of day from getInstance.
                Calendar startDate = Calendar.getInstance();
                startDate.set(year, monthOfYear, dayOfMonth);
                MonthAdapter.CalendarDay selectedDay = mEndDatePickerDialogFragment.getSelectedDay();
                Calendar endDate = Calendar.getInstance();
                endDate.set(selectedDay.getYear(), selectedDay.getMonth(), selectedDay.getDay());
                // keep the end date from lying before the new start date
                if (startDate.after(endDate)) {
                    // Moves the end picker's own selection as well as its label, because initData
                    // reads the picker, not the label.
                    mEndDatePickerDialogFragment.onDayOfMonthSelected(year, monthOfYear, dayOfMonth);
                    mEndDateTv.setText(dateStr);
                }
                // From now on the end picker offers no day before the chosen start.
                mEndDatePickerDialogFragment.setMinDate(startDate);
                initData();
            }
        }, todayCalendar);
        mStartDatePickerDialogFragment.setAccentColor(getResources().getColor(R.color.orange_main));
        mStartDatePickerDialogFragment.setVersion(DatePickerDialog.Version.VERSION_2);
        mStartDatePickerDialogFragment.setCancelColor(getResources().getColor(R.color.tv_gray_hint));
        // Neither picker allows a date after today.
        mStartDatePickerDialogFragment.setMaxDate(todayCalendar);

        mEndDatePickerDialogFragment = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                String dateStr = year + "-" + ((monthOfYear + 1) < 10 ? ("0" + (monthOfYear + 1)) : (monthOfYear + 1)) + "-" + ((dayOfMonth < 10) ? ("0" + (dayOfMonth)) : dayOfMonth);
                mEndDateTv.setText(dateStr);
                initData();
            }
        }, todayCalendar);
        mEndDatePickerDialogFragment.setAccentColor(getResources().getColor(R.color.orange_main));
        mEndDatePickerDialogFragment.setVersion(DatePickerDialog.Version.VERSION_2);
        mEndDatePickerDialogFragment.setCancelColor(getResources().getColor(R.color.tv_gray_hint));
        mEndDatePickerDialogFragment.setMaxDate(todayCalendar);
        // Until a start date is picked, the end range is only today, since both its min and its
        // max are today.
        mEndDatePickerDialogFragment.setMinDate(todayCalendar);
    }

    public void initListener() {
        findViewById(R.id.ll_start_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same dialog instance is reused, so it reopens with the last selected day.
                mStartDatePickerDialogFragment.show(getFragmentManager(), "StartDateFragment");
            }
        });

        findViewById(R.id.ll_end_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEndDatePickerDialogFragment.show(getFragmentManager(), "EndDateFragment");
            }
        });
    }

    public void initData() {
        MonthAdapter.CalendarDay selectedStartDay = mStartDatePickerDialogFragment.getSelectedDay();
        // Same yyyy-MM-dd formatting as the listeners, but taken from the picker state, so the
        // query does not depend on the label text.
        String startDate = selectedStartDay.getYear() + "-" + ((selectedStartDay.getMonth() + 1) < 10 ? ("0" + (selectedStartDay.getMonth() + 1)) : (selectedStartDay.getMonth() + 1)) + "-" + ((selectedStartDay.getDay() < 10) ? ("0" + selectedStartDay.getDay()) : selectedStartDay.getDay());

        MonthAdapter.CalendarDay selectedEndDay = mEndDatePickerDialogFragment.getSelectedDay();
        String endDate = selectedEndDay.getYear() + "-" + ((selectedEndDay.getMonth() + 1) < 10 ? ("0" + (selectedEndDay.getMonth() + 1)) : (selectedEndDay.getMonth() + 1)) + "-" + ((selectedEndDay.getDay() < 10) ? ("0" + selectedEndDay.getDay()) : selectedEndDay.getDay());

        Map<String, Object> parameter = new HashMap<>();
        // The state is sent as the enum ordinal of BLANK_OUT, not its name.
        parameter.put(CaseRecordsFragment.PARAMETER_STATE, CaseRecord.State.BLANK_OUT.ordinal());
        parameter.put(CaseRecordsFragment.PARAMETER_DATE_START, startDate);
        parameter.put(CaseRecordsFragment.PARAMETER_DATE_END, endDate);
        mCaseRecordsFragment.initData(parameter);
    }

}
