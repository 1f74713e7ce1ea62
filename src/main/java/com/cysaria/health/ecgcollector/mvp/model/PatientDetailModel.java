/*
 * Fetches the first page of up to ten case records for one patient identity number, with no date
 * limits, and maps each to a CaseRecord. Known server ids are marked FINISHED_DIAGNOSE through
 * ECGDBManager and get the server's times. Unknown ones are built from the server's patient data
 * with id -1. The list goes to the listener on the main thread, whether or not it is empty.
 */
package com.cysaria.health.ecgcollector.mvp.model;

import android.text.TextUtils;

import com.jallavex.ksoap.client.electronical.entity.EmrHuman;
import com.jallavex.ksoap.client.electronical.entity.EmrInstance;
import com.jallavex.ksoap.client.electronical.entity.EmrProcessVO;
import com.jallavex.ksoap.client.electronical.entity.PageEmrProcessVO;
import com.cysaria.health.common.mvp.BaseModel;
import com.cysaria.health.common.mvp.model.listener.listener.OnSingleResultListener;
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

/**
 * @name PatientDetailModel
 * @description 病人详情页面, 最近的10份病例数据
 */

public class PatientDetailModel extends BaseModel{

    /**
     * The blocking service call runs on the io scheduler. Any exception in subscribe, including
     * one from the age parsing below, reaches onFailure through Observable.create.
     */
    public void loadLast10CaseRecord(final String patientName, final String patientIdentityNumber, final OnSingleResultListener<List<CaseRecord>> listener){
        mDisposable.add(Observable.create(new ObservableOnSubscribe<List<CaseRecord>>() {

            @Override
            public void subscribe(ObservableEmitter<List<CaseRecord>> emitter) throws Exception {
                String userId = App.getInstance().getCurrentUser().getUserId();
                //电子病历起始日期
                final String startDateStr = null;
                final String endDateStr = null;
                // Page 1, size 10, with null start and end dates, so the entries the server
                // returns for that page are taken whatever their dates. patientName is not sent.
                PageEmrProcessVO emrProcessVOPage = App.getInstance().getECGWebService().getEmrProcessVOPage(
                        1, 10, startDateStr, endDateStr, userId, patientIdentityNumber, 1
                );
                // A null page or list yields an empty list rather than an error.
                if((emrProcessVOPage != null) && (emrProcessVOPage.getList() != null)){
                    List<EmrProcessVO> list = emrProcessVOPage.getList();
                    List<CaseRecord> caseRecords = new ArrayList<>();
                    for (EmrProcessVO emrProcessVO : list) {
                        String id = emrProcessVO.getId();
                        //查询本地数据库中的数据，更新其状态
                        CaseRecord caseRecord = ECGDBManager.getInstance()
                                .updateCaseRecordStateByServerId(id, CaseRecord.State.FINISHED_DIAGNOSE);
                        // Existing local records only get the three server times, set on the
                        // returned object: offlineCreateTime as creation, createTime as upload and
                        // updateTime as finish.
                        if (caseRecord != null) {
                            caseRecord.setCreateTime(emrProcessVO.getOfflineCreateTime());
                            caseRecord.setUploadTime(emrProcessVO.getCreateTime());
                            caseRecord.setFinishTime(emrProcessVO.getUpdateTime());
                            caseRecords.add(caseRecord);
                        } else {
                            caseRecord = new CaseRecord();
                            EmrHuman emrHuman = emrProcessVO.getEmrHuman() != null
                                    ? emrProcessVO.getEmrHuman() : new EmrHuman();
                            // Id -1 marks a record with no local row. The caller's patientName
                            // fills in the name, which the server entry lacks.
                            caseRecord.setId(-1L);
                            caseRecord.setServerId(id);
                            //这里是没有名字的
                            caseRecord.setPatientName(patientName);
                            caseRecord.setPatientIdentityNumber(emrHuman.getIdentityCard());
                            //性别数据处理
                            caseRecord.setPatientGender("男".equals(emrHuman.getSex()) ? 1 : 0);
                            caseRecord.setPatientMobile(emrHuman.getMobile());
                            // Empty or non-digit ages become 0, so "45" gives 45 and "45y" gives
                            // 0. An over-long digit string makes parseInt throw.
                            caseRecord.setPatientAge(
                                    Integer.parseInt(TextUtils.isEmpty(emrHuman.getAge())
                                            || !TextUtils.isDigitsOnly(emrHuman.getAge()) ? "0" : emrHuman.getAge())
                            );
                            caseRecord.setState(CaseRecord.State.FINISHED_DIAGNOSE);
                            caseRecord.setCreateTime(emrProcessVO.getOfflineCreateTime());
                            caseRecord.setUploadTime(emrProcessVO.getCreateTime());
                            caseRecord.setFinishTime(emrProcessVO.getUpdateTime());
                            EmrInstance emrInstance = emrProcessVO.getEmrInstance();
                            // The diagnosis reason and case number stay unset when the entry has
                            // no instance.
                            if (emrInstance != null) {
                                caseRecord.setDiagnosisReason(OptUtil.optString(emrInstance.getLocalComplain()));
                                caseRecord.setCaseNumber(OptUtil.optString(emrInstance.getEmrInfoSystemCode()));
                            }
                            caseRecords.add(caseRecord);
                        }
                    }

                    emitter.onNext(caseRecords);
                } else {
                    emitter.onNext(new ArrayList<CaseRecord>());
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<List<CaseRecord>>() {
                    @Override
                    public void onNext(List<CaseRecord> caseRecords) {
                        // An empty list is passed to onSuccess as it is, with no separate no-data
                        // callback.
                        listener.onSuccess(caseRecords);
                    }

                    @Override
                    public void onError(Throwable e) {
                        listener.onFailure(e);
                    }

                    // Completion is ignored, since onNext has already answered the listener.
                    @Override
                    public void onComplete() {
                    }
                }));
    }

}
