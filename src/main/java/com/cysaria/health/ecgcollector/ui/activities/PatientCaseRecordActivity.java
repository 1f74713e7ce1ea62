/*
 * Lists one patient's case records between a chosen start date and end date. onCreate takes the
 * Patient from the intent and backs out with a toast if it is missing; otherwise initView builds
 * two date pickers, initListener opens them, and initData pushes the query to the embedded
 * PatientCaseRecordFragment. That order matters, because initData reads the pickers created in
 * initView. Each date change calls initData again, which rebuilds the date range from the pickers'
 * selected days rather than from the labels.
 */
package com.cysaria.health.ecgcollector.ui.activities;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import com.cysaria.health.common.mvp.BasePresenter;
import com.cysaria.health.common.ui.activities.BaseActivity;
import com.cysaria.health.common.utils.ToastUtil;
import com.cysaria.health.common.utils.date.DateUtil;
import com.cysaria.health.common.widget.bar.NormalTitleBar;
import com.cysaria.health.ecgcollector.R;
import com.cysaria.health.ecgcollector.entity.Patient;
import com.cysaria.health.ecgcollector.ui.fragments.PatientCaseRecordFragment;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.date.MonthAdapter;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 患者历史Activity
 */

public class PatientCaseRecordActivity extends BaseActivity {
    /**
     * Mirrors the start picker's chosen day as text; queries read the picker itself.
     */
    private TextView mStartDateTv;
    private TextView mEndDateTv;
    private DatePickerDialog mStartDatePickerDialogFragment;
    private DatePickerDialog mEndDatePickerDialogFragment;
    private PatientCaseRecordFragment mCaseRecordsFragment;
    private Patient mPatient;

    @Override
    protected BasePresenter initPresenter() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_patient_case_record);

        // The key is Patient's simple class name, the same key PatientDetailActivity uses when it
        // starts this screen.
        Parcelable patient = getIntent().getParcelableExtra(Patient.class.getSimpleName());
        if (patient != null && patient instanceof Patient) {
            mPatient = (Patient) patient;

            initView();

            initListener();

            initData();

        } else {
            // Without a patient, initView is never run, so the pickers and fragment stay null and
            // no query is made.
            onBackPressed();
            ToastUtil.showToast("获取患者信息失败");
        }
    }

    public void initView() {
        NormalTitleBar titleBar = findViewById(R.id.titleBar);

        titleBar.setTitle(mPatient.getName() + "的病历历史");

        mStartDateTv = findViewById(R.id.tv_start_date);
        mEndDateTv = findViewById(R.id.tv_end_date);

        // Both labels start at today, which matches the pickers' initial day, so the first query
        // covers only today.
        String today = DateUtil.transformDateTime(new Date(), "yyyy-MM-dd");

        mStartDateTv.setText(today);
        mEndDateTv.setText(today);

        // The fragment is declared in the layout and found by id, not added in code, so it exists
        // as soon as setContentView returns.
        mCaseRecordsFragment = (PatientCaseRecordFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_patient_case_records);

        // 获取当天的日期
        Calendar todayCalendar = Calendar.getInstance();
        // 开始日期选择器
        mStartDatePickerDialogFragment = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                // monthOfYear is zero-based, so month index 2 and day 5 become "-03-05"; single
                // digits are zero-padded to keep the yyyy-MM-dd form of the labels.
                final String selectedDate = year + "-" + ((monthOfYear + 1) < 10 ? "0" + (monthOfYear + 1) : (monthOfYear + 1)) + "-" + (dayOfMonth < 10 ? "0" + dayOfMonth : dayOfMonth);
                mStartDateTv.setText(selectedDate);
                Calendar startCalendar = Calendar.getInstance();
                // set keeps the current time of day, as endCalendar does. Because startCalendar is
                // created first, picking the same day as the end date does not count as after.
                startCalendar.set(year, monthOfYear, dayOfMonth);

                // 当选择开始日期之后，如果结束日期小于开始日期，那么将结束日期设置为开始日期选择
                MonthAdapter.CalendarDay day = mEndDatePickerDialogFragment.getSelectedDay();
                Calendar endCalendar = Calendar.getInstance();
                endCalendar.set(day.getYear(), day.getMonth(), day.getDay());

                // If the new start is later than the current end, the end picker and its label are
                // moved to the start date so the range never runs backwards.
                if (startCalendar.after(endCalendar)) {
                    mEndDatePickerDialogFragment.onDayOfMonthSelected(year, monthOfYear, dayOfMonth);

                    mEndDateTv.setText(selectedDate);
                }

                // The end picker can no longer go before the start, which is how the end listener
                // below avoids its own order check.
                mEndDatePickerDialogFragment.setMinDate(startCalendar);

                initData();
            }
        }, todayCalendar);

        // 开始时间选择器基本属性
        mStartDatePickerDialogFragment.setAccentColor(getResources().getColor(R.color.orange_main));
        mStartDatePickerDialogFragment.setVersion(DatePickerDialog.Version.VERSION_2);
        mStartDatePickerDialogFragment.setCancelColor(getResources().getColor(R.color.tv_gray_hint));
        // Neither date may be after today.
        mStartDatePickerDialogFragment.setMaxDate(todayCalendar);

        // 结束时间选择器
        mEndDatePickerDialogFragment = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                final String selectedDate = year + "-" + ((monthOfYear + 1) < 10 ? "0" + (monthOfYear + 1) : (monthOfYear + 1)) + "-" + (dayOfMonth < 10 ? "0" + dayOfMonth : dayOfMonth);
                mEndDateTv.setText(selectedDate);

                initData();
            }
        }, todayCalendar);

        // 结束时间基本属性
        mEndDatePickerDialogFragment.setAccentColor(getResources().getColor(R.color.orange_main));
        mEndDatePickerDialogFragment.setVersion(DatePickerDialog.Version.VERSION_2);
        mEndDatePickerDialogFragment.setCancelColor(getResources().getColor(R.color.tv_gray_hint));
        mEndDatePickerDialogFragment.setMaxDate(todayCalendar);
        // The end starts pinned to today; choosing a start date later lowers this bound.
        mEndDatePickerDialogFragment.setMinDate(todayCalendar);
    }

    public void initListener() {
        findViewById(R.id.ll_start_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 弹出日期选择器
                if (!mStartDatePickerDialogFragment.isAdded()) {
                    mStartDatePickerDialogFragment.show(getFragmentManager(), "StartDateFragment");
                }
            }
        });

        findViewById(R.id.ll_end_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mEndDatePickerDialogFragment.isAdded()) {
                    mEndDatePickerDialogFragment.show(getFragmentManager(), "EndDateFragment");
                }
            }
        });
    }

    /**
     * Builds the query from the patient's name and identity number plus both selected days,
     * formatted as yyyy-MM-dd with the one-based month, and hands it to the fragment, which does
     * the loading.
     */
    public void initData() {
        MonthAdapter.CalendarDay startCalendarDay = mStartDatePickerDialogFragment.getSelectedDay();
        String startDate = startCalendarDay.getYear() + "-" + ((startCalendarDay.getMonth() + 1) < 10 ? "0" + (startCalendarDay.getMonth() + 1) : (startCalendarDay.getMonth() + 1)) + "-" + (startCalendarDay.getDay() < 10 ? "0" + startCalendarDay.getDay() : startCalendarDay.getDay());

        MonthAdapter.CalendarDay endCalendarDay = mEndDatePickerDialogFragment.getSelectedDay();
        String endDate = endCalendarDay.getYear() + "-" + ((endCalendarDay.getMonth() + 1) < 10 ? "0" + (endCalendarDay.getMonth() + 1) : (endCalendarDay.getMonth() + 1)) + "-" + (endCalendarDay.getDay() < 10 ? "0" + endCalendarDay.getDay() : endCalendarDay.getDay());

        Map<String, Object> parameter = new HashMap<>();

        parameter.put(PatientCaseRecordFragment.PARAMETER_PATIENT_NAME, mPatient.getName());
        parameter.put(PatientCaseRecordFragment.PARAMETER_PATIENT_IDENTITY_NUMBER, mPatient.getIdentityNumber());
        parameter.put(PatientCaseRecordFragment.PARAMETER_DATE_START, startDate);
        parameter.put(PatientCaseRecordFragment.PARAMETER_DATE_END, endDate);

        // Called from onCreate and from both date listeners, so every change replaces the
        // fragment's query.
        mCaseRecordsFragment.initData(parameter);
    }
}
