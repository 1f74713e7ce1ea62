/*
 * Fetches three statistics for StatisticsView through StatisticsModel: today's count, last month's
 * count and a last-week list of count entries. Successes are forwarded one by one. The three calls
 * share failCount so that the view gets a single onLoadDataFail once three failures have been
 * counted. Without a network, each call reports showNetworkError instead.
 */
package com.cysaria.health.ecgcollector.mvp.presenter;

import com.jallavex.ksoap.client.electronical.entity.EmrProcessCountResultVO;
import com.cysaria.health.common.mvp.BasePresenter;
import com.cysaria.health.common.mvp.model.listener.listener.OnGetDataListResultListener;
import com.cysaria.health.common.mvp.model.listener.listener.OnSingleResultListener;
import com.cysaria.health.ecgcollector.mvp.model.StatisticsModel;
import com.cysaria.health.ecgcollector.mvp.view.StatisticsView;

import java.util.List;

public class StatisticsPresenter extends BasePresenter<StatisticsView, StatisticsModel> {

    /**
     * Counts failures since the most recent get* call: every get* method resets it to 0, and each
     * failure callback adds one. Because of the reset, a failure that arrives before a later get*
     * call starts is dropped. For example, if getToday fails before getLastMonth begins, the two
     * later failures reach only 2 and no onLoadDataFail is sent.
     */
    private int failCount = 0;

    @Override
    protected StatisticsModel initModel() {
        return new StatisticsModel();
    }

    public void getToday(String userID, String startDate, String endDate) {
        failCount = 0;
        if (isNetworkAvailable()) {
            mModel.getToday(userID, startDate, endDate, new OnSingleResultListener<Integer>() {
                @Override
                public void onSuccess(Integer count) {
                    super.onSuccess(count);
                    mView.showTodayCount(count);
                }

                @Override
                public void onFailure(Throwable throwable) {
                    super.onFailure(throwable);
                    failCount = failCount + 1;
                    // The check is for exactly 3, so a fourth or later failure does not notify the
                    // view again.
                    if (failCount == 3) {
                        mView.onLoadDataFail();
                    }
                }
            });
        } else {
            mView.showNetworkError();
        }

    }

    public void getLastMonth(String userID, String startDate, String endDate) {
        failCount = 0;
        if (isNetworkAvailable()) {
            mModel.getLastMonth(userID, startDate, endDate, new OnSingleResultListener<Integer>() {
                @Override
                public void onSuccess(Integer count) {
                    super.onSuccess(count);
                    mView.showLastMonthCount(count);
                }

                @Override
                public void onFailure(Throwable throwable) {
                    super.onFailure(throwable);
                    failCount = failCount + 1;
                    if (failCount == 3) {
                        mView.onLoadDataFail();
                    }
                }
            });
        } else {
            mView.showNetworkError();
        }
    }

    public void getLastWeek(String userID, String startDate, String endDate) {
        failCount = 0;
        if (isNetworkAvailable()) {
            mModel.getLastWeek(userID, startDate, endDate, new OnGetDataListResultListener<EmrProcessCountResultVO>() {
                @Override
                public void updatePageInfo(int currentPage, int pageCount) {

                }

                @Override
                public void onGetDataListSuccess(List<EmrProcessCountResultVO> dataList) {
                    super.onGetDataListSuccess(dataList);
                    mView.showLastWeekCount(dataList);
                }

                @Override
                public void dataIsNotAvailable() {

                }

                @Override
                public void onGetDataListFailure(Throwable throwable) {
                    super.onGetDataListFailure(throwable);
                    failCount = failCount + 1;
                    if (failCount == 3) {
                        mView.onLoadDataFail();
                    }

                }
            });
        } else {
            mView.showNetworkError();
        }

    }
}
