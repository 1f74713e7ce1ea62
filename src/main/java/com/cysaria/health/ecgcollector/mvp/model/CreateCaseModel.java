/*
 * Creates and updates patients and new case records in the local database, running each operation
 * on the io scheduler and reporting to a single-result listener on the main thread. Patient
 * lookups and writes go through ECGDBManager. createNewPatient checks the identity number first
 * and returns its outcome as a {code, patient} array. createNewCase copies the given patient's id
 * and fields into a new record and flags failure by writing FAIL_CODE_PATIENT_EXIST into that
 * record's patient id. Every subscription is kept in the shared mDisposable, which a fuzzy search
 * clears before it starts.
 */
package com.cysaria.health.ecgcollector.mvp.model;

import com.cysaria.health.common.libs.rxjava.ExceptionHandleSubscribe;
import com.cysaria.health.common.mvp.BaseModel;
import com.cysaria.health.common.mvp.model.listener.listener.OnSingleResultListener;
import com.cysaria.health.common.utils.date.DateUtil;
import com.cysaria.health.ecgcollector.db.ECGDBManager;
import com.cysaria.health.ecgcollector.entity.CaseRecord;
import com.cysaria.health.ecgcollector.entity.Patient;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.Date;
import java.util.List;

/**
 * FAIL_CODE_PATIENT_EXIST (-200) has two roles: it is the result code in createNewPatient's array,
 * and it is the failure marker stored in the patient id by createNewCase.
 */
public class CreateCaseModel extends BaseModel {

    /**
     * 患者已存在时的返回码
     */
    public final int FAIL_CODE_PATIENT_EXIST = -200;

    /**
     * 模糊查询已存在的患者信息
     *
     * @param patientName 患者姓名条件
     * @param listener 返回结果监听
     */
    public void searchPatientByNameFuzzy(final String patientName, final OnSingleResultListener<List<Patient>> listener) {
        // mDisposable is cleared before the new search is added; this also affects subscriptions
        // the other methods placed there, and an earlier search does not stay registered alongside
        // this one.
        mDisposable.clear();
        mDisposable.add(Observable.create(new ExceptionHandleSubscribe<List<Patient>>() {
            @Override
            public void onSubscribe(ObservableEmitter<List<Patient>> emitter) throws Exception {
                // Name match is capped at 10 results, and the list goes to onSuccess as returned,
                // even when it is empty.
                List<Patient> patients = ECGDBManager.getInstance().searchPatientByNameFuzzy(patientName, 10);
                emitter.onNext(patients);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<List<Patient>>() {
                    @Override
                    public void onNext(List<Patient> patients) {
                        listener.onSuccess(patients);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        listener.onFailure(throwable);
                    }

                    @Override
                    public void onComplete() {
                        // Completion is treated as a failure carrying an empty Throwable.
                        listener.onFailure(new Throwable());
                    }
                }));
    }

    /**
     * 创建新的患者信息
     *
     * @param patient  新的患者
     * @param listener 返回结果监听
     */
    public void createNewPatient(final Patient patient, final OnSingleResultListener<Object[]> listener) {
        /**
         * 首先通过身份证号去jiancha 如果已存在 返回结果 否则走创建流程
         *
         * {@link #FAIL_CODE_PATIENT_EXIST}
         */
        mDisposable.add(
                Observable
                        .create(new ExceptionHandleSubscribe<Object[]>() {
                            @Override
                            public void onSubscribe(ObservableEmitter<Object[]> emitter) throws Exception {
                                String identityNumber = patient.getIdentityNumber();
                                // The identity number decides whether a stored patient exists at
                                // all; the name then chooses between overwrite and conflict.
                                Patient oldPatient = ECGDBManager.getInstance().searchPatientByIdentityNumber(identityNumber);
                                // The same identity number with the same name overwrites the
                                // stored patient with the given one, keeping the stored id and
                                // creation time.
                                if (oldPatient != null && oldPatient.getName().equals(patient.getName())) {
                                    patient.setId(oldPatient.getId());
                                    patient.setCreateTime(oldPatient.getCreateTime());
                                    Patient newPatient = ECGDBManager.getInstance().insertOrReplacePatient(patient);
                                    // Element 0 is the result code and element 1 the patient; 1
                                    // means the saved patient is returned.
                                    emitter.onNext(new Object[]{1, newPatient});
                                } else if (oldPatient != null) {
                                    oldPatient.setMobile(patient.getMobile());
                                    emitter.onNext(new Object[]{FAIL_CODE_PATIENT_EXIST, oldPatient});
                                } else {
                                    // A new patient gets the current date-time as its create time
                                    // before the first insert.
                                    String dateTime = DateUtil.transformDateTime(new Date());
                                    patient.setCreateTime(dateTime);
                                    Patient newPatient = ECGDBManager.getInstance().insertOrReplacePatient(patient);
                                    if (newPatient != null) {
                                        emitter.onNext(new Object[]{1, newPatient});
                                    } else {
                                        // Code 0 with a null patient means the insert returned
                                        // null.
                                        emitter.onNext(new Object[]{0, null});
                                    }
                                }
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new DisposableObserver<Object[]>() {
                            @Override
                            public void onNext(Object[] result) {
                                // The raw array is passed on, so the listener must read element 0
                                // as 1, 0 or FAIL_CODE_PATIENT_EXIST.
                                listener.onSuccess(result);
                            }

                            @Override
                            public void onError(Throwable throwable) {
                                listener.onFailure(throwable);
                            }

                            @Override
                            public void onComplete() {
                                listener.onFailure(new Throwable());
                            }
                        }));
    }


    /**
     * 更新医生已存在的患者信息
     *
     * @param patient  已存在的待诊患者
     * @param listener 返回结果的监听
     */
    public void updateExistPatient(final Patient patient, final OnSingleResultListener<Patient> listener) {
        mDisposable.add(
                Observable.create(new ExceptionHandleSubscribe<Boolean>() {
                    @Override
                    public void onSubscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                        // Writes the patient with insertOrReplacePatient; only whether the call
                        // returned non-null is kept.
                        Patient tempPatient = ECGDBManager.getInstance().insertOrReplacePatient(patient);
                        emitter.onNext(tempPatient != null);
                    }
                })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new DisposableObserver<Boolean>() {
                            @Override
                            public void onNext(Boolean isSuccess) {
                                if (isSuccess){
                                    // On success the caller's own patient object is returned, not
                                    // the instance the database call returned.
                                    listener.onSuccess(patient);
                                }else {
                                    listener.onFailure(new Throwable());
                                }
                            }

                            @Override
                            public void onError(Throwable throwable) {
                                listener.onFailure(throwable);
                            }

                            @Override
                            public void onComplete() {
                                listener.onFailure(new Throwable());
                            }
                        }));
    }


    /**
     * 创建新的病例信息
     *
     * @param patient         患者
     * @param caseNumber      病例号
     * @param diagnosisReason 检测原因
     * @param listener        返回结果的监听
     */
    public void createNewCase(final Patient patient, final String caseNumber, final String diagnosisReason, final OnSingleResultListener<CaseRecord> listener) {
        mDisposable.add(
                Observable.create(new ExceptionHandleSubscribe<CaseRecord>() {
                    @Override
                    public void onSubscribe(ObservableEmitter<CaseRecord> emitter) throws Exception {
                        // The new case copies the patient's id, identity and contact fields as
                        // they are at this moment.
                        CaseRecord caseRecord = new CaseRecord();
                        caseRecord.setPatientId(patient.getId());
                        caseRecord.setPatientName(patient.getName());
                        caseRecord.setPatientIdentityNumber(patient.getIdentityNumber());
                        caseRecord.setPatientBirthDay(patient.getBirthDay());
                        caseRecord.setPatientGender(patient.getGender());
                        caseRecord.setPatientMobile(patient.getMobile());
                        // Age is computed from the birthday string at creation time rather than
                        // read from the patient.
                        caseRecord.setPatientAge(DateUtil.getAge(DateUtil.transformTime(patient.getBirthDay())));
                        caseRecord.setCaseNumber(caseNumber);
                        caseRecord.setDiagnosisReason(diagnosisReason);
                        // Create time is set to now, and no state is set here.
                        caseRecord.setCreateTime(new Date());
                        boolean isSuccess = ECGDBManager.getInstance().createNewCase(caseRecord);
                        if (isSuccess) {
                            emitter.onNext(caseRecord);
                        } else {
                            //用患者ID标记创建失败
                            caseRecord.setPatientId(FAIL_CODE_PATIENT_EXIST);
                            // Failure still travels through onNext; the sentinel patient id is the
                            // only signal the observer checks.
                            emitter.onNext(caseRecord);
                        }
                    }
                })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new DisposableObserver<CaseRecord>() {
                            @Override
                            public void onNext(CaseRecord caseRecord) {
                                // The sentinel turns a flagged record into onFailure with an empty
                                // Throwable; any other patient id is treated as success.
                                if (caseRecord.getPatientId() == FAIL_CODE_PATIENT_EXIST) {
                                    listener.onFailure(new Throwable());
                                } else {
                                    listener.onSuccess(caseRecord);
                                }
                            }

                            @Override
                            public void onError(Throwable throwable) {
                                listener.onFailure(throwable);
                            }

                            @Override
                            public void onComplete() {
                                listener.onFailure(new Throwable());
                            }
                        }));
    }
}
