/*
 * Shows record counts for today, last week and last month, plus a column chart of last week's
 * count per weekday. onCreate sizes the chart and then runs requestData. requestData builds
 * yyyy-MM-dd date ranges and, only when a user is logged in, sends three presenter requests with
 * that user's id. Each result comes back through its own callback, which hides the loading view
 * and fills its field, and the weekly result also rebuilds the chart. A failure covers the page
 * with a retry view that runs all three requests again.
 */
package com.cysaria.health.ecgcollector.ui.activities;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jallavex.ksoap.client.electronical.entity.EmrProcessCountResultVO;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.QMUIEmptyView;
import com.cysaria.health.common.entity.user.User;
import com.cysaria.health.common.mvp.BaseView;
import com.cysaria.health.common.ui.activities.BaseActivity;
import com.cysaria.health.ecgcollector.R;
import com.cysaria.health.ecgcollector.app.App;
import com.cysaria.health.ecgcollector.mvp.presenter.StatisticsPresenter;
import com.cysaria.health.ecgcollector.mvp.view.StatisticsView;
import com.cysaria.health.ecgcollector.widget.NumberAnimTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.view.ColumnChartView;

/**
 * 统计图表页
 */

public class StatisticsActivity extends BaseActivity<BaseView, StatisticsPresenter> implements StatisticsView {

    /**
     * Doubles as loading indicator while requests run and as the failure overlay.
     */
    private QMUIEmptyView mEmptyView;
    /**今日心电单数量*/
    private NumberAnimTextView mCountOfTodayTv;
    /**上周心电单数量*/
    private TextView mCountOfLastWeekTv;
    /**上月心电单数量*/
    private TextView mCountOfLastMonthTv;

    /**显示统计图的View*/
    private ColumnChartView mChartView;

    @Override
    protected StatisticsPresenter initPresenter() {
        return new StatisticsPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistics);
        initViews();
        requestData();
    }

    private void initViews() {
        mEmptyView = findViewById(R.id.emptyView);
        mCountOfTodayTv = findViewById(R.id.tv_count_of_today);
        mCountOfLastWeekTv = findViewById(R.id.tv_count_of_last_week);
        mCountOfLastMonthTv = findViewById(R.id.tv_count_of_last_month);
        mChartView = findViewById(R.id.chartView);

        int marginLeft = getResources().getDimensionPixelOffset(R.dimen.dp_100);
        int marginRight = getResources().getDimensionPixelOffset(R.dimen.margin_normal);
        int screenWidth = QMUIDisplayHelper.getScreenWidth(this);
        // The usable width is divided into eight column slots: the seven weekdays plus the extra
        // column that setupChartView appends. For example, a 1080 px screen with 300 px left and
        // 30 px side margins gives (1080-300-60)/8 = 90 px.
        int columnWidth = (screenWidth - marginLeft - marginRight * 2) / 8;
        // The negative right padding makes the drawing area reach one column width plus 4 px past
        // the view's right edge, so the appended eighth column falls outside the visible area.
        mChartView.setPadding(0, 0, -columnWidth - 4, 0);
    }

    private void requestData() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

        Calendar cale = Calendar.getInstance();
        // Example: on 15 March this moves to 15 February, and setting the day to 1 gives 1
        // February.
        cale.add(Calendar.MONTH, -1);
        cale.set(Calendar.DATE, 1);
        //上个月第一天
        String firstDayOfMonth = sdf.format(cale.getTime());

        cale = Calendar.getInstance();
        cale.add(Calendar.MONTH, 0);
        // On a lenient Calendar, day 0 rolls back to the day before the 1st of the current month,
        // which is the last day of the previous month. Example: 15 March becomes 28 or 29
        // February.
        cale.set(Calendar.DATE, 0);
        //上个月最后一天
        String lastDayOfMonth= sdf.format(cale.getTime());


        cale = Calendar.getInstance();
        //上周开始日期 (一周从周一算起, 而 Calendar 的一周从周日算起: (DAY_OF_WEEK + 5) % 7 为今天距本周一的天数)
        cale.add(Calendar.DATE, -7 - (cale.get(Calendar.DAY_OF_WEEK) + 5) % 7);
        // Example: on a Wednesday, DAY_OF_WEEK is 4, so (4+5)%7 = 2 and the date moves back 7+2 =
        // 9 days to last week's Monday.
        String firstDayOfWeek = sdf.format(cale.getTime());

        cale = Calendar.getInstance();
        //上周结束日期
        cale.add(Calendar.DATE, -1 - (cale.get(Calendar.DAY_OF_WEEK) + 5) % 7);
        // With the same Wednesday, this moves back 1+2 = 3 days to last Sunday, so the range
        // covers Monday to Sunday of the previous week.
        String lastDayOfWeek = sdf.format(cale.getTime());



        cale = Calendar.getInstance();
        cale.setTime(new Date());
        // Today's range starts and ends on the same date.
        String todayTime = sdf.format(cale.getTime());

        User currentUser = App.getInstance().getCurrentUser();
        // With no logged-in user, no request is sent and the empty view stays as it was.
        if (currentUser != null) {
            // The loading view is shown once for all three requests, and whichever callback comes
            // first hides it.
            mEmptyView.show(true);
            mPresenter.getToday(currentUser.getUserId(), todayTime, todayTime);
            mPresenter.getLastMonth(currentUser.getUserId(), firstDayOfMonth, lastDayOfMonth);
            mPresenter.getLastWeek(currentUser.getUserId(), firstDayOfWeek, lastDayOfWeek);
        }
    }

    private void setupChartView(List<EmrProcessCountResultVO> lastWeekCount) {
        List<AxisValue> axisXValues = new ArrayList<>();
        List<Column> columnList = new ArrayList<>();

        String[] titleArray = {"一","二","三","四","五","六","日"} ;

        for (int i = 0; i<titleArray.length; i++) {
            axisXValues.add(new AxisValue(i).setLabel(titleArray[i]));
            int value;
            // Per-day values are used only when exactly seven entries arrive, read in list order
            // as Monday to Sunday; any other size draws seven zero bars.
            if (lastWeekCount.size() == 7) {
                value = lastWeekCount.get(i).getNum().intValue();
            } else {
                value = 0;
            }
            columnList.add( setupColumn(value) );
        }
        // After the seven weekday columns, an eighth column with value 200 is added. Because the
        // chart scales to its data, the top of the scale stays at 200 or more, and the padding set
        // in initViews pushes this column out of view.
        columnList.add( setupColumn(200) );

        ColumnChartData data = new ColumnChartData(columnList);

        Axis axisXBottom = new Axis(axisXValues);
        axisXBottom.setHasLines(false);
        int colorXY = Color.parseColor("#ff0000");
        axisXBottom.setLineColor(colorXY);

        int colorText = Color.parseColor("#666666");
        axisXBottom.setTextColor(colorText);
        axisXBottom.setTextSize(10);
        axisXBottom.setHasTiltedLabels(false);
        // A limit of 0 characters leaves the label width to the library's automatic sizing.
        axisXBottom.setMaxLabelChars(0);
        axisXBottom.setHasSeparationLine(true);
        data.setAxisXBottom(axisXBottom);


        data.setValueLabelTextSize(12);
        data.setValueLabelBackgroundAuto(true);
        data.setFillRatio(0.4f);

        // With interaction off, the chart cannot be scrolled or zoomed, so the off-screen eighth
        // column stays hidden.
        mChartView.setInteractive(false);
        mChartView.setColumnChartData(data);
    }

    /**
     * Builds a single-bar column with its value label always shown, all bars in the same teal
     * colour.
     */
    private Column setupColumn(int value) {
        Column column = new Column();
        column.setHasLabels(true);
        column.setHasLabelsOnlyForSelected(false);
        List<SubcolumnValue> pointValues = new ArrayList<>();
        column.setValues(pointValues);
        int color = Color.parseColor("#00C5B0");
        pointValues.add(new SubcolumnValue(value, color));

        return column;
    }

    @Override
    public void showTodayCount(int countOfToday) {
        mEmptyView.hide();
        // The counting animation is used only for counts above 10; smaller counts are set
        // directly.
        if (countOfToday > 10) {
            mCountOfTodayTv.setEnableAnim(true);
        } else {
            mCountOfTodayTv.setEnableAnim(false);
        }
        mCountOfTodayTv.setNumberString(String.valueOf(countOfToday));


    }

    @SuppressLint("SetTextI18n")
    @Override
    public void showLastWeekCount(List<EmrProcessCountResultVO> lastWeekCount) {
        mEmptyView.hide();
        // The weekly total is shown only for a full seven-day list; otherwise the text keeps its
        // previous value, while the chart still draws zeros.
        if (lastWeekCount.size() == 7) {
            int count = 0;
            for (EmrProcessCountResultVO day : lastWeekCount) {
                count += day.getNum().intValue();
            }
            mCountOfLastWeekTv.setText(String.valueOf(count) + "\n上周");
        }
        setupChartView(lastWeekCount);
    }

    @Override
    public void showLastMonthCount(int countOfLastMonth) {
        mEmptyView.hide();
        mCountOfLastMonthTv.setText(String.valueOf(countOfLastMonth));
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
    }

    @Override
    public void onLoadDataFail() {
        mEmptyView.show(false, R.drawable.ic_network_error_common, null, "加载数据失败", "点击重试", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestData();
            }
        });
    }
}
