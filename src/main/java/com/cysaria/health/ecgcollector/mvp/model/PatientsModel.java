/*
 * Searches the local ECG database for patients by name and hands the result to a list listener.
 * The name comes from the "patient_name" entry of the parameter map, and the ALL marker is turned
 * into an empty search term. The query runs on an RxJava IO thread and the listener is called on
 * the Android main thread. Every match arrives as a single page, and the subscription is held in
 * the inherited mDisposable so it can be disposed along with the model.
 */
package com.cysaria.health.ecgcollector.mvp.model;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.cysaria.health.common.mvp.model.SingleListModel;
import com.cysaria.health.common.mvp.model.listener.listener.OnGetDataListResultListener;
import com.cysaria.health.ecgcollector.db.ECGDBManager;
import com.cysaria.health.ecgcollector.entity.Patient;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PatientsModel extends SingleListModel<Patient> {
    /**
     * "All"字符表示所有数据，即全量
     */
    public static final String ALL = "code:All";

    /**
     * With a null parameter map nothing happens and the listener is never called. An empty or
     * missing name answers at once with an empty list and never touches the database.
     */
    @Override
    public void loadData(int page, @Nullable Map<String, Object> parameter, OnGetDataListResultListener<Patient> listener) {
        if (parameter != null) {
            final String patientName = (String) parameter.get("patient_name");

            if (TextUtils.isEmpty(patientName)) {
                listener.onGetDataListSuccess(new ArrayList<>());
            } else {
                //若patientName为All则为全部数据，否则为查询patientName的语句
                final String finalPatientName =
                        patientName.equals(ALL) ? "" : patientName;
                // Adding the subscription to mDisposable lets the model cancel a pending query, so
                // the listener is not called after the owner is gone.
                mDisposable.add(
                        Observable.create(new ObservableOnSubscribe<List<Patient>>() {
                            @Override
                            public void subscribe(ObservableEmitter<List<Patient>> emitter) throws Exception {
                                List<Patient> patients = ECGDBManager.getInstance().searchPatientByNameFuzzy(finalPatientName);
                                emitter.onNext(patients);
                            }
                        })
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribeWith(new DisposableObserver<List<Patient>>() {
                                    @Override
                                    public void onNext(List<Patient> patients) {
                                        // An empty match list is reported as dataIsNotAvailable
                                        // rather than as a successful empty list.
                                        if (patients.size() <= 0) {
                                            listener.dataIsNotAvailable();
                                        } else {
                                            // All matches are delivered at once, so the page info
                                            // is set to page 1 of 1 before the list is handed
                                            // over.
                                            listener.updatePageInfo(1, 1);
                                            listener.onGetDataListSuccess(patients);
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable throwable) {
                                        // A database exception takes the same no-data path as an
                                        // empty result. The listener's failure callback is never
                                        // used here.
                                        listener.dataIsNotAvailable();
                                    }

                                    @Override
                                    public void onComplete() {

                                    }
                                })
                );
            }
        }
    }
}
