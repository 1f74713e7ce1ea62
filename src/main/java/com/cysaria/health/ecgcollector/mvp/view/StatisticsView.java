/*
 * Statistics contract: today's and last month's totals arrive as single counts, last week's as a
 * list of result objects, and one callback reports a load failure.
 */
package com.cysaria.health.ecgcollector.mvp.view;

import com.jallavex.ksoap.client.electronical.entity.EmrProcessCountResultVO;
import com.cysaria.health.common.mvp.BaseView;

import java.util.List;

public interface StatisticsView extends BaseView {
    void onLoadDataFail();

    void showTodayCount(int todayCount);

    void showLastMonthCount(int lastMonthCount);

    void showLastWeekCount(List<EmrProcessCountResultVO> resultVOList);
}
