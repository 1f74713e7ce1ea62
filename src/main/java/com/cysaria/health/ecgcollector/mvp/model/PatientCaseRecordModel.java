/*
 * Loads one page of case records for the current user from the ECG web service, filtered by
 * patient identity number and date range, and turns each server entry into a CaseRecord. Entries
 * already known locally are looked up by server id, marked FINISHED_DIAGNOSE through ECGDBManager
 * and given the server's times. Unknown entries are built from the server's patient and instance
 * data with id -1. Page numbers reach the listener through updatePageInfo on the background
 * thread, then the list follows on the main thread, and an empty list is reported as no data.
 */
package com.cysaria.health.ecgcollector.mvp.model;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.jallavex.ksoap.client.electronical.entity.EmrHuman;
import com.jallavex.ksoap.client.electronical.entity.EmrInstance;
import com.jallavex.ksoap.client.electronical.entity.EmrProcessVO;
import com.jallavex.ksoap.client.electronical.entity.PageEmrProcessVO;
import com.cysaria.health.common.mvp.model.SingleListModel;
import com.cysaria.health.common.mvp.model.listener.listener.OnGetDataListResultListener;
import com.cysaria.health.common.utils.OptUtil;
import com.cysaria.health.ecgcollector.app.App;
import com.cysaria.health.ecgcollector.db.ECGDBManager;
import com.cysaria.health.ecgcollector.entity.CaseRecord;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PatientCaseRecordModel extends SingleListModel<CaseRecord>{

    @Override
    public void loadData(final int page, @Nullable Map<String, Object> parameter, final OnGetDataListResultListener<CaseRecord> listener) {
        // With a null parameter map nothing starts and the listener is never called. Missing keys
        // give null, and a non-String value throws ClassCastException here on the caller's thread.
        if(parameter != null) {
            final String patientName = (String) parameter.get("patient_name");
            final String patientIdentityNumber = (String) parameter.get("patient_identity_number");
            //电子病历起始日期
            final String startDateStr = (String) parameter.get("date_start");
            final String endDateStr = (String) parameter.get("date_end");
            mDisposable.add(Observable.create(new ObservableOnSubscribe<List<CaseRecord>>() {

                @Override
                public void subscribe(ObservableEmitter<List<CaseRecord>> emitter) throws Exception {
                    String userId = App.getInstance().getCurrentUser().getUserId();
                    // Asks for ten entries per page. The patient name is not sent; only the dates,
                    // the current user id and the identity number are.
                    PageEmrProcessVO emrProcessVOPage = App.getInstance().getECGWebService().getEmrProcessVOPage(
                            page, 10, startDateStr, endDateStr, userId, patientIdentityNumber, 1
                    );
                    if((emrProcessVOPage != null) && (emrProcessVOPage.getList() != null)){
                        // Called on the io thread before the list is emitted, so page info is
                        // always set before onGetDataListSuccess runs.
                        listener.updatePageInfo(emrProcessVOPage.getPage(), emrProcessVOPage.getPageCount());
                        List<EmrProcessVO> list = emrProcessVOPage.getList();
                        List<CaseRecord> caseRecords = new ArrayList<>();
                        for (EmrProcessVO emrProcessVO : list) {
                            String id = emrProcessVO.getId();
                            //查询本地数据库中的数据，更新其状态
                            CaseRecord caseRecord = ECGDBManager.getInstance()
                                    .updateCaseRecordStateByServerId(id, CaseRecord.State.FINISHED_DIAGNOSE);

                            // A local match keeps its stored patient data. The three times are set
                            // only on the returned object, and no save call follows here.
                            // offlineCreateTime becomes the creation time, createTime the upload
                            // time and updateTime the finish time.
                            if (caseRecord != null) {
                                caseRecord.setCreateTime(emrProcessVO.getOfflineCreateTime());
                                caseRecord.setUploadTime(emrProcessVO.getCreateTime());
                                caseRecord.setFinishTime(emrProcessVO.getUpdateTime());
                                caseRecords.add(caseRecord);
                            } else {
                                caseRecord = new CaseRecord();
                                EmrHuman emrHuman = emrProcessVO.getEmrHuman() != null
                                        ? emrProcessVO.getEmrHuman() : new EmrHuman();
                                // Id -1 marks a record with no local row. The name comes from the
                                // search parameter, so it is null when no name was given.
                                caseRecord.setId(-1L);
                                caseRecord.setServerId(id);
                                //这里是没有名字的
                                caseRecord.setPatientName(patientName);
                                caseRecord.setPatientIdentityNumber(emrHuman.getIdentityCard());
                                //性别数据处理
                                caseRecord.setPatientGender("男".equals(emrHuman.getSex()) ? 1 : 0);
                                caseRecord.setPatientMobile(emrHuman.getMobile());
                                // An empty, null or non-digit age becomes 0, so "45" gives 45 but
                                // "45y" gives 0. A digit string too long for an int, such as
                                // "99999999999", still makes parseInt throw, which ends the stream
                                // with onError.
                                caseRecord.setPatientAge(
                                        Integer.parseInt(TextUtils.isEmpty(emrHuman.getAge())
                                                || !TextUtils.isDigitsOnly(emrHuman.getAge()) ? "0" : emrHuman.getAge())
                                );
                                caseRecord.setState(CaseRecord.State.FINISHED_DIAGNOSE);
                                caseRecord.setCreateTime(emrProcessVO.getOfflineCreateTime());
                                caseRecord.setUploadTime(emrProcessVO.getCreateTime());
                                caseRecord.setFinishTime(emrProcessVO.getUpdateTime());
                                EmrInstance emrInstance = emrProcessVO.getEmrInstance();
                                // Without an instance, the diagnosis reason and case number stay
                                // unset.
                                if (emrInstance != null) {
                                    caseRecord.setDiagnosisReason(OptUtil.optString(emrInstance.getLocalComplain()));
                                    caseRecord.setCaseNumber(OptUtil.optString(emrInstance.getEmrInfoSystemCode()));
                                }
                                caseRecords.add(caseRecord);
                            }
                        }
                        emitter.onNext(caseRecords);
                    } else {
                        // A missing page or list emits an empty list, which the observer reports
                        // as no data, and updatePageInfo is not called.
                        emitter.onNext(new ArrayList<CaseRecord>());
                    }
                }
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableObserver<List<CaseRecord>>() {
                        @Override
                        public void onNext(List<CaseRecord> caseRecords) {
                            // An empty list, whether from the server or from the branch above,
                            // goes to dataIsNotAvailable instead of success.
                            if (caseRecords != null && caseRecords.size() > 0) {
                                listener.onGetDataListSuccess(caseRecords);
                            } else {
                                listener.dataIsNotAvailable();
                            }
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            // Exceptions thrown in subscribe, such as a failing service call or
                            // parseInt, arrive here because Observable.create routes them to
                            // onError.
                            listener.onGetDataListFailure(throwable);
                        }

                        @Override
                        public void onComplete() {
                            // Completion is also reported as no data.
                            listener.dataIsNotAvailable();
                        }
                    }));
        }
    }
}
