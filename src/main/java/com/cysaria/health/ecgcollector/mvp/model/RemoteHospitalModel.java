/*
 * Fetches the remote hospitals linked to the current user's hospital from the ECG web service and
 * turns them into RemoteHospital items for a list listener. Each item's address is built from the
 * region names that the local health database holds for the hospital's town code, followed by the
 * street address. The work runs on an IO thread and results reach the listener on the main thread.
 * A null service result completes the stream with no value, and the observer treats that as a
 * failure. An empty result means no data, and a single result is saved as the user's default
 * remote hospital.
 */
package com.cysaria.health.ecgcollector.mvp.model;

import com.jallavex.ksoap.client.electronical.entity.EcgHospitalInfo;
import com.cysaria.health.common.db.health.HealthDBManager;
import com.cysaria.health.common.entity.District;
import com.cysaria.health.common.mvp.BaseModel;
import com.cysaria.health.common.mvp.model.listener.listener.OnGetDataListResultListener;
import com.cysaria.health.common.utils.OptUtil;
import com.cysaria.health.common.utils.UserInfoHelper;
import com.cysaria.health.ecgcollector.app.App;
import com.cysaria.health.ecgcollector.entity.RemoteHospital;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class RemoteHospitalModel extends BaseModel {

    /**
     * 获取指定医院的所有远程医院
     *
     * @param listener
     */
    public void getHospitalList(final OnGetDataListResultListener<RemoteHospital> listener) {

        // The subscription is kept in the inherited mDisposable so it can be disposed with the
        // model.
        mDisposable.add(
                Observable.create(new ObservableOnSubscribe<List<RemoteHospital>>() {
                    @Override
                    public void subscribe(ObservableEmitter<List<RemoteHospital>> emitter) throws Exception {

                        // hospitalId holds the current user's hospital ID, and that is what the
                        // service is queried with.
                        String hospitalId = App.getInstance().getCurrentUser().getHospitalId();

                        //远程数据从网络获取
                        List<EcgHospitalInfo> ecgHospitalInfoList = App.getInstance().getECGWebService().getRemoteHospitals(hospitalId);

                        // Only this branch calls onComplete without a value. The observer's
                        // onComplete therefore means the service call failed, not that the data
                        // finished normally.
                        if (ecgHospitalInfoList == null) {
                            emitter.onComplete();//接口调用异常，返回自定义异常
                        } else if (ecgHospitalInfoList.size() <= 0) {
                            // An empty list is emitted so that the observer can report
                            // dataIsNotAvailable instead of a failure.
                            emitter.onNext(new ArrayList<RemoteHospital>());//无远程医院
                        } else {
                            List<RemoteHospital> remoteHospitals = new ArrayList<>();

                            for (EcgHospitalInfo ecgHospitalInfo : ecgHospitalInfoList) {
                                RemoteHospital remoteHospital = new RemoteHospital();
                                remoteHospital.setId(ecgHospitalInfo.getId());
                                remoteHospital.setTitle(ecgHospitalInfo.getTitle());

                                // A hospital with no town code gets an empty address rather than a
                                // null one.
                                if (ecgHospitalInfo.getTown() == null) {
                                    remoteHospital.setAddressDetail("");
                                } else {
                                    // A town value that is not numeric makes parseInt throw.
                                    // Observable.create routes that to onError, and the listener
                                    // then gets onGetDataListFailure for the whole list.
                                    int townCode = Integer.parseInt(ecgHospitalInfo.getTown());
                                    // 根据区域代码从数据库获取所在区域
                                    District district = HealthDBManager.getInstance().getDistrictByCode(townCode);
                                    // If no district matches the code, the address detail is left
                                    // unset on this item, which still goes into the list.
                                    if (district != null) {
                                        String province = OptUtil.optString(district.getProvince().getName());
                                        String city = OptUtil.optString(district.getCity().getName());
                                        String town = OptUtil.optString(district.getTown().getName());

                                        // The parts are joined with no separator. For example,
                                        // province "P", city "C", town "T" and address "No.5 Road"
                                        // give "PCTNo.5 Road".
                                        String address = province + city + town + OptUtil.optString(ecgHospitalInfo.getAddress());
                                        remoteHospital.setAddressDetail(address);
                                    }
                                }

                                remoteHospitals.add(remoteHospital);
                            }

                            // The default is saved only when exactly one hospital exists, so the
                            // user has no choice to make.
                            if (remoteHospitals.size() == 1) {
                                //若只有一个远程医院，则将该远程医院的ID设置为默认远程医院
                                UserInfoHelper.setDefaultRemoteHospital(App.getInstance().getCurrentUser().getUserId(), remoteHospitals.get(0).getId());
                            }

                            emitter.onNext(remoteHospitals);//有远程医院
                        }
                    }
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new DisposableObserver<List<RemoteHospital>>() {
                            @Override
                            public void onNext(List<RemoteHospital> hospitalList) {
                                // The emitted list is empty only in the branch where the service
                                // returned no hospitals.
                                if (hospitalList.size() == 0) {
                                    listener.dataIsNotAvailable();
                                } else {
                                    listener.onGetDataListSuccess(hospitalList);
                                }
                            }

                            @Override
                            public void onError(Throwable throwable) {
                                listener.onGetDataListFailure(throwable);
                            }

                            @Override
                            public void onComplete() {
                                // Reached only from the null-service-result branch, so an empty
                                // Throwable stands for the failed call.
                                listener.onGetDataListFailure(new Throwable());
                            }
                        })
        );
    }
}
