/*
 * Builds a popup pinned to the bottom of the screen, with a cancel/confirm bar above three
 * NumberPicker wheels for year, month and day. The wheels start on today's date, with the year
 * clamped into the builder's range. Year and month changes call updateDayRange so the day wheel's
 * maximum always matches the chosen month. Confirm reads the three wheels, formats them and hands
 * both the numbers and the text to the listener, then dismisses. Cancel only dismisses. minYear
 * and maxYear default to 0 in Builder, so both need setting before build.
 */
package com.cysaria.health.common.widget.date.pickerview.popwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

/**
 * 从屏幕底部弹出的日期(年/月/日)选择窗口, 确定后回调所选日期, dateDesc 格式为 yyyy-MM-dd
 */
public class DatePickerPopWin extends PopupWindow {

    /**
     * Called only from the confirm button, never on cancel or outside-touch dismissal.
     */
    private final OnDatePickedListener mListener;
    private final NumberPicker mYearPicker;
    private final NumberPicker mMonthPicker;
    private final NumberPicker mDayPicker;

    private DatePickerPopWin(Builder builder) {
        super(builder.context);
        this.mListener = builder.listener;
        Context context = builder.context;

        LinearLayout contentView = new LinearLayout(context);
        contentView.setOrientation(LinearLayout.VERTICAL);
        contentView.setBackgroundColor(Color.WHITE);

        // 顶部: 取消 / 确定
        LinearLayout actionBar = new LinearLayout(context);
        actionBar.setOrientation(LinearLayout.HORIZONTAL);
        actionBar.setBackgroundColor(0xFFF5F5F5);
        TextView cancelTv = createActionText(context, "取消");
        TextView confirmTv = createActionText(context, "确定");
        View space = new View(context);
        actionBar.addView(cancelTv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(context, 44)));
        // Zero width with weight 1 takes all spare width, pushing cancel to the left edge and
        // confirm to the right.
        actionBar.addView(space, new LinearLayout.LayoutParams(0, 1, 1f));
        actionBar.addView(confirmTv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(context, 44)));
        contentView.addView(actionBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(context, 44)));

        // 年 / 月 / 日
        LinearLayout pickers = new LinearLayout(context);
        pickers.setOrientation(LinearLayout.HORIZONTAL);
        pickers.setGravity(Gravity.CENTER);
        mYearPicker = new NumberPicker(context);
        mMonthPicker = new NumberPicker(context);
        mDayPicker = new NumberPicker(context);
        for (NumberPicker picker : new NumberPicker[]{mYearPicker, mMonthPicker, mDayPicker}) {
            // NumberPicker holds an editable text field; blocking descendant focus stops the soft
            // keyboard from opening so values change only by scrolling.
            picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            pickers.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        contentView.addView(pickers, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        int minYear = builder.minYear;
        int maxYear = builder.maxYear;
        Calendar today = Calendar.getInstance();
        // Today's year clamped into [minYear, maxYear]: if today's year is past maxYear the wheel
        // starts on maxYear, if before minYear it starts on minYear.
        int year = Math.max(minYear, Math.min(maxYear, today.get(Calendar.YEAR)));
        mYearPicker.setMinValue(minYear);
        mYearPicker.setMaxValue(maxYear);
        mYearPicker.setValue(year);
        // Stops at the ends instead of wrapping from maxYear round to minYear.
        mYearPicker.setWrapSelectorWheel(false);
        mMonthPicker.setMinValue(1);
        mMonthPicker.setMaxValue(12);
        // Calendar.MONTH is 0-based, the wheel is 1 to 12, hence the +1.
        mMonthPicker.setValue(today.get(Calendar.MONTH) + 1);
        mDayPicker.setMinValue(1);
        // Must run after the year and month values are set because it reads both to size the day
        // range.
        updateDayRange();
        // Needed when the year was clamped, e.g. today is the 29th of February but the clamped
        // year is not a leap year, so the maximum is 28 and the day becomes 28.
        mDayPicker.setValue(Math.min(today.get(Calendar.DAY_OF_MONTH), mDayPicker.getMaxValue()));

        // Only year and month get this listener because the day count depends on them alone;
        // NumberPicker.setMaxValue pulls the current day down if it now exceeds the new maximum.
        NumberPicker.OnValueChangeListener rangeListener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDayRange();
            }
        };
        mYearPicker.setOnValueChangedListener(rangeListener);
        mMonthPicker.setOnValueChangedListener(rangeListener);

        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int y = mYearPicker.getValue();
                int m = mMonthPicker.getValue();
                int d = mDayPicker.getValue();
                // Locale.US keeps ASCII digits; year 1990, month 3, day 7 gives "1990-03-07".
                mListener.onDatePickCompleted(y, m, d, String.format(Locale.US, "%04d-%02d-%02d", y, m, d));
                dismiss();
            }
        });

        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable plus outside-touchable lets back and taps outside dismiss the popup; on older
        // Android versions a non-null background drawable is what makes outside-touch dismissal
        // work.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * 从屏幕底部弹出
     */
    public void showPopWin(Activity activity) {
        // The decor view only serves as the window token and parent; Gravity.BOTTOM with zero
        // offsets places the full-width popup at the bottom edge.
        showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /** 根据所选年、月调整日的范围 */
    private void updateDayRange() {
        Calendar calendar = Calendar.getInstance();
        // clear() drops the time-of-day fields so only year, month and day 1 are set.
        calendar.clear();
        calendar.set(mYearPicker.getValue(), mMonthPicker.getValue() - 1, 1);
        // getActualMaximum accounts for leap years: February gives 29 for 2000 but 28 for 1900.
        mDayPicker.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    private static TextView createActionText(Context context, String text) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setTextColor(0xFF333333);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(dp(context, 16), 0, dp(context, 16), 0);
        return textView;
    }

    /**
     * Converts dp to pixels and rounds, e.g. 44dp at density 2.0 is 88px.
     */
    private static int dp(Context context, float value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * Collects the activity, listener and year bounds; build passes the whole builder to the
     * private constructor, which reads its fields directly.
     */
    public static class Builder {
        private final Activity context;
        private final OnDatePickedListener listener;
        private int minYear;
        private int maxYear;

        public Builder(Activity context, OnDatePickedListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder minYear(int minYear) {
            this.minYear = minYear;
            return this;
        }

        public Builder maxYear(int maxYear) {
            this.maxYear = maxYear;
            return this;
        }

        public DatePickerPopWin build() {
            return new DatePickerPopWin(this);
        }
    }

    public interface OnDatePickedListener {
        /**
         * @param month    1~12
         * @param dateDesc yyyy-MM-dd
         */
        void onDatePickCompleted(int year, int month, int day, String dateDesc);
    }
}
