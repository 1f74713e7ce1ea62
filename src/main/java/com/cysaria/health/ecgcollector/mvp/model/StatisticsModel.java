/*
 * Asks the ECG web service for a user's processed-work counts over a date range the caller
 * supplies. A period can be counted as a single total or as a per-date list. Each public method
 * builds an Observable that calls the service on an IO thread, switches to the main thread and
 * subscribes with an observer that turns the result into listener calls. The subscription is
 * stored in the inherited mDisposable. A null service answer is encoded in the stream as a
 * sentinel: -1 for a total, or a one-element list whose date string is ":Failure". The observers
 * decode these sentinels back into failure callbacks.
 */
package com.cysaria.health.ecgcollector.mvp.model;

import com.jallavex.ksoap.client.electronical.ecg.EcgWebService;
import com.jallavex.ksoap.client.electronical.entity.EmrProcessCountResultVO;
import com.cysaria.health.common.libs.rxjava.ExceptionHandleSubscribe;
import com.cysaria.health.common.mvp.BaseModel;
import com.cysaria.health.common.mvp.model.listener.listener.OnGetDataListResultListener;
import com.cysaria.health.common.mvp.model.listener.listener.OnSingleResultListener;
import com.cysaria.health.ecgcollector.app.App;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class StatisticsModel extends BaseModel {

    /**
     * No dates are worked out here. "Today" is whatever range the caller passes, and the pipeline
     * is identical to getLastMonth.
     */
    public void getToday(String userID, String startDate, String endDate, OnSingleResultListener<Integer> onSingleResultListener) {
        mDisposable.add(
                getCount(userID, startDate, endDate)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(handleGetCountResult(onSingleResultListener))
        );
    }

    /**
     * Same pipeline as getToday. Only the caller's start and end dates make this a monthly figure.
     */
    public void getLastMonth(String userID, String startDate, String endDate, OnSingleResultListener<Integer> onSingleResultListener) {
        mDisposable.add(
                getCount(userID, startDate, endDate)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(handleGetCountResult(onSingleResultListener))
        );
    }

    /**
     * This public four-argument method delegates to the private three-argument getLastWeek
     * overload that builds the Observable.
     */
    public void getLastWeek(String userID, String startDate, String endDate, OnGetDataListResultListener<EmrProcessCountResultVO> onGetDataListResultListener) {
        mDisposable.add(
                getLastWeek(userID, startDate, endDate)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(handleGetLastWeekCountResult(onGetDataListResultListener))
        );
    }

    private Observable<List<EmrProcessCountResultVO>> getLastWeek(final String userID, final String startDate, final String endDate) {
        return Observable.create(new ObservableOnSubscribe<List<EmrProcessCountResultVO>>() {
            @Override
            public void subscribe(ObservableEmitter<List<EmrProcessCountResultVO>> emitter) throws Exception {
                EcgWebService ecgWebService = App.getInstance().getECGWebService();
                List<EmrProcessCountResultVO> countList = ecgWebService.getBeDoneDetailCountByPeriod(userID, startDate, endDate);
                // A null list is not emitted as null, because RxJava 2 rejects null values. It is
                // replaced by a marker list that the observer recognises.
                if (countList == null) {
                    ArrayList<EmrProcessCountResultVO> failSignal = new ArrayList<>();
                    EmrProcessCountResultVO emrProcessCountResultVO = new EmrProcessCountResultVO();
                    emrProcessCountResultVO.setDateStr(":Failure");
                    failSignal.add(emrProcessCountResultVO);
                    emitter.onNext(failSignal);
                } else {
                    emitter.onNext(countList);
                }
            }
        });
    }

    private DisposableObserver<List<EmrProcessCountResultVO>> handleGetLastWeekCountResult(final OnGetDataListResultListener<EmrProcessCountResultVO> onGetDataListResultListener) {
        return new DisposableObserver<List<EmrProcessCountResultVO>>() {
            @Override
            public void onNext(List<EmrProcessCountResultVO> countList) {
                // The marker is recognised only when the list has exactly one element and that
                // element's date string is ":Failure". Any other list, including an empty one, is
                // passed on as a success.
                if (countList != null && countList.size() == 1 && countList.get(0).getDateStr().equals(":Failure")) {
                    onGetDataListResultListener.onGetDataListFailure(new Throwable());
                } else {
                    onGetDataListResultListener.onGetDataListSuccess(countList);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                // Exceptions thrown by the service call inside subscribe arrive here through
                // Observable.create.
                onGetDataListResultListener.onGetDataListFailure(throwable);
            }

            @Override
            public void onComplete() {

            }
        };
    }

    private Observable<Integer> getCount(final String userID, final String startDate, final String endDate) {
        // The emitter body is written in onSubscribe of ExceptionHandleSubscribe rather than in
        // the plain ObservableOnSubscribe form that getLastWeek uses.
        return Observable.create(new ExceptionHandleSubscribe<Integer>() {
            @Override
            public void onSubscribe(ObservableEmitter<Integer> emitter) throws Exception {
                EcgWebService ecgWebService = App.getInstance().getECGWebService();

                Integer count = ecgWebService.getBeDoneCountByPeriod(userID, startDate, endDate);
                // -1 stands for a null service answer, so that a value can still be emitted
                // through the stream.
                if (count == null) {
                    emitter.onNext(-1);
                } else {
                    emitter.onNext(count);
                }
            }
        });
    }

    private DisposableObserver<Integer> handleGetCountResult(final OnSingleResultListener<Integer> onSingleResultListener) {
        return new DisposableObserver<Integer>() {
            @Override
            public void onNext(Integer count) {
                // Because -1 is the failure marker, a count of -1 from the service would also be
                // reported as a failure. A count of 0 is a success.
                if (count == null || count == -1) {
                    onSingleResultListener.onFailure(new Throwable());
                } else {
                    onSingleResultListener.onSuccess(count);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                onSingleResultListener.onFailure(throwable);
            }

            @Override
            public void onComplete() {

            }
        };
    }
}
