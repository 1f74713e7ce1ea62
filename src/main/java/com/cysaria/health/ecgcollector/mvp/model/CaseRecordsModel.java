/*
 * Loads the case-record list for one state chosen by the caller, either from the local database or
 * from the remote web service, and reports the result to a list listener on the Android main
 * thread. loadData reads the "state" entry of the parameter map and dispatches to one private
 * loader. Each loader does its blocking work on the io scheduler and keeps its subscription in the
 * inherited mDisposable. The two diagnosis states fetch server pages of ten and merge each server
 * item with a local record when the database call returns one. The other states read local rows
 * and report them as one page. A non-empty list goes to onGetDataListSuccess, an empty one to
 * dataIsNotAvailable, and errors to onGetDataListFailure.
 */
package com.cysaria.health.ecgcollector.mvp.model;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.jallavex.ksoap.client.electronical.entity.EmrHuman;
import com.jallavex.ksoap.client.electronical.entity.EmrInstance;
import com.jallavex.ksoap.client.electronical.entity.EmrProcessVO;
import com.jallavex.ksoap.client.electronical.entity.PageEmrProcessVO;
import com.cysaria.health.common.libs.rxjava.ExceptionHandleSubscribe;
import com.cysaria.health.common.mvp.model.SingleListModel;
import com.cysaria.health.common.mvp.model.listener.listener.OnGetDataListResultListener;
import com.cysaria.health.common.utils.OptUtil;
import com.cysaria.health.ecgcollector.app.App;
import com.cysaria.health.ecgcollector.db.ECGDBManager;
import com.cysaria.health.ecgcollector.entity.CaseRecord;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The page argument reaches only the two server-backed loaders; the local loaders ignore it and
 * always report page 1 of 1.
 */
public class CaseRecordsModel extends SingleListModel<CaseRecord> {

    @Override
    public void loadData(int page, @Nullable Map<String, Object> parameter, final OnGetDataListResultListener<CaseRecord> listener) {
        // A null map, a missing or non-Integer state, the value -1, or an integer that matches
        // none of the five branches returns without any listener call, so the caller gets no
        // callback in those cases.
        if (parameter != null) {
            Object stateObject = parameter.get("state");
            if (stateObject != null && stateObject instanceof Integer) {
                int state = (int) stateObject;
                if (state != -1) {
                    // Branches compare the integer with enum ordinals, so callers must pass
                    // CaseRecord.State.X.ordinal(); reordering the enum constants changes which
                    // loader a given integer selects.
                    if (state == CaseRecord.State.WAITING_COLLECT.ordinal()) {
                        //等待采集
                        loadWaitingCollectData(listener);
                    } else if (state == CaseRecord.State.WAITING_UPLOAD.ordinal()) {
                        //等待上传
                        loadWaitingUploadData(listener);
                    } else if (state == CaseRecord.State.WAITING_DIAGNOSE.ordinal()) {
                        //待诊断
                        loadWaitingDiagnoseData(page, listener);
                    } else if (state == CaseRecord.State.FINISHED_DIAGNOSE.ordinal()) {
                        //已诊断
                        String startDateStr = (String) parameter.get("date_start");
                        // date_start and date_end are cast to String here on the calling thread;
                        // absent keys give null, which is passed on unchanged, and a value of
                        // another type throws ClassCastException before any loader starts.
                        String endDateStr = (String) parameter.get("date_end");
                        loadFinishedDiagnoseData(page, startDateStr, endDateStr, listener);
                    } else if (state == CaseRecord.State.BLANK_OUT.ordinal()) {
                        //注销
                        String startDateStr = (String) parameter.get("date_start");
                        // Uses the same date keys as the finished branch, but the blank-out loader
                        // takes no page because it reads the matching local rows in one query.
                        String endDateStr = (String) parameter.get("date_end");
                        loadBlankOutData(startDateStr, endDateStr, listener);
                    }
                }
            }
        }

    }

    /**
     * Reads local WAITING_COLLECT records through the database manager; nothing is fetched from
     * the server.
     */
    private void loadWaitingCollectData(final OnGetDataListResultListener<CaseRecord> listener) {
        mDisposable.add(Observable
                .create(new ExceptionHandleSubscribe<List<CaseRecord>>() {
                    @Override
                    public void onSubscribe(ObservableEmitter<List<CaseRecord>> emitter) throws Exception {
                        List<CaseRecord> caseRecords = ECGDBManager.getInstance().searchCaseRecordByState(CaseRecord.State.WAITING_COLLECT);
                        emitter.onNext(caseRecords);
                    }

                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<List<CaseRecord>>() {
                    @Override
                    public void onNext(List<CaseRecord> caseRecords) {
                        // An empty list ends in dataIsNotAvailable and leaves the page info
                        // untouched.
                        if (caseRecords.size() <= 0) {
                            listener.dataIsNotAvailable();
                        } else {
                            // Page info is set before the data, so the listener already sees page
                            // 1 of 1 when it handles the list.
                            listener.updatePageInfo(1, 1);
                            listener.onGetDataListSuccess(caseRecords);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        listener.onGetDataListFailure(throwable);
                    }

                    @Override
                    public void onComplete() {
                        // Completion is reported as a failure with an empty Throwable rather than
                        // as an end of data.
                        listener.onGetDataListFailure(new Throwable());
                    }
                }));
    }


    /**
     * Same flow as loadWaitingCollectData, but for local records in the WAITING_UPLOAD state.
     */
    private void loadWaitingUploadData(final OnGetDataListResultListener<CaseRecord> listener) {
        mDisposable.add(Observable
                .create(new ExceptionHandleSubscribe<List<CaseRecord>>() {
                    @Override
                    public void onSubscribe(ObservableEmitter<List<CaseRecord>> emitter) throws Exception {
                        List<CaseRecord> caseRecords = ECGDBManager.getInstance().searchCaseRecordByState(CaseRecord.State.WAITING_UPLOAD);
                        emitter.onNext(caseRecords);
                    }

                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<List<CaseRecord>>() {
                    @Override
                    public void onNext(List<CaseRecord> caseRecords) {
                        if (caseRecords.size() <= 0) {
                            listener.dataIsNotAvailable();
                        } else {
                            listener.updatePageInfo(1, 1);
                            listener.onGetDataListSuccess(caseRecords);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        listener.onGetDataListFailure(throwable);
                    }

                    @Override
                    public void onComplete() {
                        listener.onGetDataListFailure(new Throwable());
                    }
                }));
    }

    /**
     * Fetches one server page of ten for the current user and turns each item into a CaseRecord,
     * using the database result for the same server id when there is one.
     */
    private void loadWaitingDiagnoseData(final int page, final OnGetDataListResultListener<CaseRecord> listener) {
        mDisposable.add(Observable
                .create(new ExceptionHandleSubscribe<List<CaseRecord>>() {
                    @Override
                    public void onSubscribe(ObservableEmitter<List<CaseRecord>> emitter) throws Exception {
                        // This runs inside the subscribe body, so the user lookup and the web call
                        // happen on the io scheduler, not on the caller's thread.
                        String userId = App.getInstance().getCurrentUser().getUserId();
                        // Page size is fixed at 10; both date arguments are null here, so no date
                        // range is sent, unlike the finished-diagnosis call.
                        PageEmrProcessVO emrProcessVOPage = App.getInstance().getECGWebService().getEmrProcessVOPage(page, 10, null, null, userId, null, 0);
                        // A null page or a null item list emits an empty list, which ends in
                        // dataIsNotAvailable and skips updatePageInfo.
                        if (emrProcessVOPage != null && emrProcessVOPage.getList() != null) {
                            // Page number and page count come from the server response and are
                            // reported before the merged list is emitted.
                            listener.updatePageInfo(emrProcessVOPage.getPage(), emrProcessVOPage.getPageCount());
                            List<EmrProcessVO> list = emrProcessVOPage.getList();
                            List<CaseRecord> caseRecords = new ArrayList<>();
                            for (EmrProcessVO emrProcessVO : list) {
                                String id = emrProcessVO.getId();
                                // The database call receives the server id and WAITING_DIAGNOSE; a
                                // non-null return becomes the list entry, and only its create and
                                // upload times are then taken from the server item.
                                CaseRecord caseRecord = ECGDBManager.getInstance().updateCaseRecordStateByServerId(id, CaseRecord.State.WAITING_DIAGNOSE);

                                if (caseRecord != null) {
                                    caseRecord.setCreateTime(emrProcessVO.getOfflineCreateTime());
                                    caseRecord.setUploadTime(emrProcessVO.getCreateTime());
                                    caseRecords.add(caseRecord);
                                } else {
                                    // A null return builds an entry from server data alone with id
                                    // -1; a missing EmrHuman is replaced by an empty one so the
                                    // patient getters below still run.
                                    caseRecord = new CaseRecord();
                                    EmrHuman emrHuman = emrProcessVO.getEmrHuman() != null
                                            ? emrProcessVO.getEmrHuman() : new EmrHuman();
                                    caseRecord.setId(-1L);
                                    caseRecord.setServerId(id);
                                    caseRecord.setPatientName(emrHuman.getRealName());
                                    caseRecord.setPatientIdentityNumber(emrHuman.getIdentityCard());
                                    // Gender is 1 only when the sex text equals the literal "男"
                                    // exactly; any other value, null included, gives 0.
                                    caseRecord.setPatientGender("男".equals(emrHuman.getSex()) ? 1 : 0);
                                    caseRecord.setPatientMobile(emrHuman.getMobile());
                                    // A null, empty or non-numeric age becomes 0.
                                    caseRecord.setPatientAge(Integer.parseInt(TextUtils.isEmpty(emrHuman.getAge())
                                            || !TextUtils.isDigitsOnly(emrHuman.getAge()) ? "0" : emrHuman.getAge()));
                                    caseRecord.setState(CaseRecord.State.WAITING_DIAGNOSE);
                                    caseRecord.setCreateTime(emrProcessVO.getOfflineCreateTime());
                                    caseRecord.setUploadTime(emrProcessVO.getCreateTime());
                                    // Diagnosis reason and case number come from EmrInstance
                                    // through OptUtil.optString; without an instance both fields
                                    // are left unset.
                                    EmrInstance emrInstance = emrProcessVO.getEmrInstance();
                                    if (emrInstance != null) {
                                        String diagnosisReason = emrInstance.getLocalComplain();
                                        caseRecord.setDiagnosisReason(OptUtil.optString(diagnosisReason));
                                        String caseNumber = emrInstance.getEmrInfoSystemCode();
                                        caseRecord.setCaseNumber(OptUtil.optString(caseNumber));
                                    }
                                    caseRecords.add(caseRecord);
                                }
                            }
                            // List order follows the server page, whether an entry came from the
                            // database or was built here.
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
                        // Page info was already reported in the subscribe body, so only the list
                        // or the no-data signal is sent here; a null list also counts as no data.
                        if (caseRecords != null && caseRecords.size() > 0) {
                            listener.onGetDataListSuccess(caseRecords);
                        } else {
                            listener.dataIsNotAvailable();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        listener.onGetDataListFailure(throwable);
                    }

                    @Override
                    public void onComplete() {
                        // As in the local loaders, completion is reported as a failure with an
                        // empty Throwable.
                        listener.onGetDataListFailure(new Throwable());
                    }
                }));
    }


    /**
     * Same merge as loadWaitingDiagnoseData, except that it sends the date range and final
     * argument 1 instead of 0, marks entries FINISHED_DIAGNOSE, and also sets a finish time.
     */
    private void loadFinishedDiagnoseData(final int page, final String startDate, final String endDate, final OnGetDataListResultListener<CaseRecord> listener) {
        mDisposable.add(Observable
                .create(new ExceptionHandleSubscribe<List<CaseRecord>>() {
                    @Override
                    public void onSubscribe(ObservableEmitter<List<CaseRecord>> emitter) throws Exception {
                        String userId = App.getInstance().getCurrentUser().getUserId();
                        PageEmrProcessVO emrProcessVOPage = App.getInstance().getECGWebService().getEmrProcessVOPage(page, 10, startDate, endDate, userId, null, 1);
                        if (emrProcessVOPage != null && emrProcessVOPage.getList() != null) {
                            listener.updatePageInfo(emrProcessVOPage.getPage(), emrProcessVOPage.getPageCount());
                            List<EmrProcessVO> list = emrProcessVOPage.getList();
                            List<CaseRecord> caseRecords = new ArrayList<>();
                            for (EmrProcessVO emrProcessVO : list) {
                                String id = emrProcessVO.getId();
                                CaseRecord caseRecord = ECGDBManager.getInstance().updateCaseRecordStateByServerId(id, CaseRecord.State.FINISHED_DIAGNOSE);

                                if (caseRecord != null) {
                                    caseRecord.setCreateTime(emrProcessVO.getOfflineCreateTime());
                                    caseRecord.setUploadTime(emrProcessVO.getCreateTime());
                                    // Finish time is the server item's update time, for stored
                                    // entries as well as server-only ones.
                                    caseRecord.setFinishTime(emrProcessVO.getUpdateTime());
                                    caseRecords.add(caseRecord);
                                } else {
                                    caseRecord = new CaseRecord();
                                    EmrHuman emrHuman = emrProcessVO.getEmrHuman() != null
                                            ? emrProcessVO.getEmrHuman() : new EmrHuman();
                                    caseRecord.setId(-1L);
                                    caseRecord.setServerId(id);
                                    caseRecord.setPatientName(emrHuman.getRealName());
                                    caseRecord.setPatientIdentityNumber(emrHuman.getIdentityCard());
                                    caseRecord.setPatientGender("男".equals(emrHuman.getSex()) ? 1 : 0);
                                    caseRecord.setPatientMobile(emrHuman.getMobile());
                                    // Example: an age of "45" gives 45, while "4a", "" or null
                                    // gives 0; a digit string too long for an int still makes
                                    // parseInt throw.
                                    caseRecord.setPatientAge(Integer.parseInt(TextUtils.isEmpty(emrHuman.getAge())
                                            || !TextUtils.isDigitsOnly(emrHuman.getAge()) ? "0" : emrHuman.getAge()));
                                    caseRecord.setState(CaseRecord.State.FINISHED_DIAGNOSE);
                                    caseRecord.setCreateTime(emrProcessVO.getOfflineCreateTime());
                                    caseRecord.setUploadTime(emrProcessVO.getCreateTime());
                                    caseRecord.setFinishTime(emrProcessVO.getUpdateTime());
                                    EmrInstance emrInstance = emrProcessVO.getEmrInstance();
                                    if (emrInstance != null) {
                                        String diagnosisReason = emrInstance.getLocalComplain();
                                        caseRecord.setDiagnosisReason(OptUtil.optString(diagnosisReason));
                                        String caseNumber = emrInstance.getEmrInfoSystemCode();
                                        caseRecord.setCaseNumber(OptUtil.optString(caseNumber));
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
                        if (caseRecords != null && caseRecords.size() > 0) {
                            listener.onGetDataListSuccess(caseRecords);
                        } else {
                            listener.dataIsNotAvailable();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        listener.onGetDataListFailure(throwable);
                    }

                    @Override
                    public void onComplete() {
                        // Unlike the other loaders, completion here is reported as no data rather
                        // than as a failure.
                        listener.dataIsNotAvailable();
                    }
                }));
    }

    /**
     * Reads blank-out records within the given date range from the local database; null dates are
     * passed to the query unchanged.
     */
    private void loadBlankOutData(final String startDateStr, final String endDateStr, final OnGetDataListResultListener<CaseRecord> listener) {
        mDisposable.add(Observable
                .create(new ExceptionHandleSubscribe<List<CaseRecord>>() {
                    @Override
                    public void onSubscribe(ObservableEmitter<List<CaseRecord>> emitter) throws Exception {
                        List<CaseRecord> caseRecords = ECGDBManager.getInstance().searchBlankOutedCaseRecordByDate(startDateStr, endDateStr);
                        emitter.onNext(caseRecords);
                    }

                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<List<CaseRecord>>() {
                    @Override
                    public void onNext(List<CaseRecord> caseRecords) {
                        if (caseRecords.size() <= 0) {
                            listener.dataIsNotAvailable();
                        } else {
                            // Local results have no paging, so a non-empty list is announced as
                            // page 1 of 1 before it is delivered.
                            listener.updatePageInfo(1, 1);
                            listener.onGetDataListSuccess(caseRecords);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        listener.onGetDataListFailure(throwable);
                    }

                    @Override
                    public void onComplete() {
                        listener.onGetDataListFailure(new Throwable());
                    }
                }));
    }
}
