/*
 * Runs the case-handling jobs shared by the case screens: writing a case record to XML, voiding
 * it, fetching the current user's remote hospitals, uploading a case with its zipped ECG waves,
 * downloading a report PDF, and copying a bundled collector APK from assets into the disk cache.
 * Each public method wraps its blocking work in an Observable on the io scheduler. It delivers the
 * outcome to a listener on the main thread and adds the subscription to the inherited mDisposable.
 * Case state moves through the local database via ECGDBManager: saving XML sets WAITING_UPLOAD,
 * voiding sets BLANK_OUT, and a successful upload sets WAITING_DIAGNOSE together with the server
 * id.
 */
package com.cysaria.health.ecgcollector.mvp.model;

import android.text.TextUtils;

import com.jallavex.ksoap.client.electronical.entity.EcgFileInfo;
import com.jallavex.ksoap.client.electronical.entity.EcgHospitalInfo;
import com.jallavex.ksoap.client.electronical.entity.EcgOtherParam;
import com.jallavex.ksoap.client.electronical.entity.EcgResult;
import com.jallavex.ksoap.client.electronical.entity.EmrHuman;
import com.jallavex.ksoap.client.electronical.entity.EmrInfo;
import com.cysaria.health.common.db.health.HealthDBManager;
import com.cysaria.health.common.entity.District;
import com.cysaria.health.common.libs.rxjava.ExceptionHandleSubscribe;
import com.cysaria.health.common.mvp.BaseModel;
import com.cysaria.health.common.mvp.model.listener.listener.OnEmptyResultListener;
import com.cysaria.health.common.mvp.model.listener.listener.OnSingleResultListener;
import com.cysaria.health.common.utils.FileUtil;
import com.cysaria.health.common.utils.OptUtil;
import com.cysaria.health.common.utils.UserInfoHelper;
import com.cysaria.health.common.utils.date.DateUtil;
import com.cysaria.health.ecgcollector.app.App;
import com.cysaria.health.ecgcollector.db.ECGDBManager;
import com.cysaria.health.ecgcollector.entity.CaseRecord;
import com.cysaria.health.ecgcollector.entity.RemoteHospital;
import com.cysaria.health.ecgcollector.helper.ECGFileInfoHelper;
import com.cysaria.health.ecgcollector.helper.XMLUtil;
import com.cysaria.health.ecgcollector.helper.XmlState;
import com.cysaria.health.ecgcollector.utils.zip.ZipUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 案例管理共有-Model
 */
public class CaseHandlerModel extends BaseModel {


    /**
     * 将案例数据保存为XML文件
     */
    public void saveXml2Local(final CaseRecord caseRecord, final File xmlFile, final OnEmptyResultListener listener) {
        // The XML is written before the record is changed, so the state becomes WAITING_UPLOAD
        // only if dealXml returns without throwing. The emitted value is the database update's own
        // success flag.
        mDisposable.add(Observable.create(new ExceptionHandleSubscribe<Boolean>() {
            @Override
            public void onSubscribe(ObservableEmitter<Boolean> emitter) throws Exception {

                // 保存XML数据到XML文件中
                XMLUtil.dealXml(caseRecord, xmlFile.getAbsolutePath());

                // 更新数据库中的案例记录并返回是否成功
                caseRecord.setXmlState(XmlState.DEALED.getVal());
                caseRecord.setState(CaseRecord.State.WAITING_UPLOAD);
                emitter.onNext(ECGDBManager.getInstance().updateCaseRecord(caseRecord));
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean isSuccess) {
                        // A false update result still reaches the listener as a failure, with an
                        // empty Throwable because no exception exists.
                        if (isSuccess) {
                            listener.onSuccess();
                        } else {
                            listener.onFailure(new Throwable());
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        listener.onFailure(throwable);
                    }

                    @Override
                    public void onComplete() {
                        // If the stream completes, the listener is told of a failure.
                        listener.onFailure(new Throwable());
                    }
                }));
    }

    /**
     * 设置案例改为作废文件
     */
    public void blankOutCase(final CaseRecord caseRecord, final OnEmptyResultListener listener) {
        mDisposable.add(Observable.create(new ExceptionHandleSubscribe<Boolean>() {
            @Override
            public void onSubscribe(ObservableEmitter<Boolean> emitter) throws Exception {

                // Voiding stamps the update time with the current moment before storing BLANK_OUT.
                // The emitted boolean is the result of the database update.
                caseRecord.setUpdateTime(new Date());
                caseRecord.setState(CaseRecord.State.BLANK_OUT);
                emitter.onNext(ECGDBManager.getInstance().updateCaseRecord(caseRecord));
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean isSuccess) {
                        if (isSuccess) {
                            listener.onSuccess();
                        } else {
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
     * 从服务器上下载对应归属于当前用户的医院信息
     */
    public void loadRemoteHospital(final OnSingleResultListener<List<RemoteHospital>> listener) {
        mDisposable.add(Observable.create(new ExceptionHandleSubscribe<List<RemoteHospital>>() {
            @Override
            public void onSubscribe(ObservableEmitter<List<RemoteHospital>> emitter) throws Exception {

                // 只需要当前用户的医院ID
                String hospitalId = App.getInstance().getCurrentUser().getHospitalId();
                // Only the current user's hospital id is sent, and the answer takes one of three
                // paths. A null answer completes without a value, which becomes a failure. An
                // empty list emits an empty list, which leads to dataIsNotAvailable. A non-empty
                // list is mapped to RemoteHospital items.
                List<EcgHospitalInfo> ecgHospitalInfoList = App.getInstance().getECGWebService()
                        .getRemoteHospitals(hospitalId);

                if (ecgHospitalInfoList == null) {
                    emitter.onComplete();
                } else if (ecgHospitalInfoList.size() <= 0) {
                    emitter.onNext(new ArrayList<>());
                } else {
                    List<RemoteHospital> remoteHospitals = new ArrayList<>();
                    for (EcgHospitalInfo ecgHospitalInfo : ecgHospitalInfoList) {
                        RemoteHospital remoteHospital = new RemoteHospital();
                        remoteHospital.setId(ecgHospitalInfo.getId());
                        remoteHospital.setTitle(ecgHospitalInfo.getTitle());

                        // Without a town code, the address detail is set to an empty string.
                        if (ecgHospitalInfo.getTown() == null) {
                            remoteHospital.setAddressDetail("");
                        } else {
                            // The town field is parsed as an integer district code, so a
                            // non-numeric value throws NumberFormatException here. If no district
                            // matches the code, the address detail is left unset.
                            int townCode = Integer.parseInt(ecgHospitalInfo.getTown());
                            District district = HealthDBManager.getInstance().getDistrictByCode(townCode);
                            if (district != null) {
                                String province = OptUtil.optString(district.getProvince().getName());
                                String city = OptUtil.optString(district.getCity().getName());
                                String town = OptUtil.optString(district.getTown().getName());
                                // The province, city and town names are joined with no separator,
                                // followed by the hospital's own address. For example, parts A, B,
                                // C and D give ABCD.
                                String address = province + city + town + OptUtil.optString(ecgHospitalInfo.getAddress());
                                remoteHospital.setAddressDetail(address);
                            }
                        }

                        remoteHospitals.add(remoteHospital);
                    }

                    /** 检测一下是否只有一家医院，如果是可以存放一份默认数据 **/
                    if (remoteHospitals.size() == 1) {
                        // When exactly one hospital comes back, its id is stored as the default
                        // remote hospital for the current user id. With two or more, nothing is
                        // stored.
                        UserInfoHelper.setDefaultRemoteHospital(App.getInstance().getCurrentUser().getUserId(),
                                remoteHospitals.get(0).getId());
                    }

                    emitter.onNext(remoteHospitals);
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<List<RemoteHospital>>() {
                    @Override
                    public void onNext(List<RemoteHospital> remoteHospitals) {
                        // Null and an empty list both end in dataIsNotAvailable rather than
                        // onSuccess.
                        if (remoteHospitals != null
                                && remoteHospitals.size() > 0) {
                            listener.onSuccess(remoteHospitals);
                        } else {
                            listener.dataIsNotAvailable();
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        listener.onFailure(t);
                    }

                    @Override
                    public void onComplete() {
                        // A null list from the service completes the stream without a value, so it
                        // arrives here and is reported as a failure.
                        listener.onFailure(new Throwable());
                    }
                }));
    }

    /**
     * 上传案例数据、心电的XML文件、心电的波形
     */
    public void uploadCase(final CaseRecord caseRecord, final RemoteHospital choseHospital, final OnEmptyResultListener listener) {
        mDisposable.add(Observable.create(new ExceptionHandleSubscribe<Boolean>() {
            @Override
            public void onSubscribe(ObservableEmitter<Boolean> emitter) throws Exception {

                // 新增心电图信息
                EcgResult ecgResult;

                // The EMR info records the current user as the updater, together with that user's
                // hospital id.
                EmrInfo emrInfo = new EmrInfo();
                emrInfo.setUpdateUser(App.getInstance().getCurrentUser().getUserId());
                emrInfo.setHospitalId(App.getInstance().getCurrentUser().getHospitalId());

                EmrHuman emrHuman = new EmrHuman();
                emrHuman.setRealName(caseRecord.getPatientName());
                emrHuman.setIdentityCard(caseRecord.getPatientIdentityNumber());
                emrHuman.setBirthday(caseRecord.getPatientBirthDay());
                // Age is sent as text, so 45 becomes "45".
                emrHuman.setAge(String.valueOf(caseRecord.getPatientAge()));
                // Gender code 1 is sent as 男. Any other code, such as 0 or 2, is sent as 女.
                emrHuman.setSex((caseRecord.getPatientGender() == 1) ? "男" : "女");
                emrHuman.setMobile(OptUtil.optString(caseRecord.getPatientMobile()));

                // The wave zip and its file info are built before the request. If zipping failed,
                // the info may come back without data.
                EcgFileInfo ecgFileInfo = getEcgFileInfo(caseRecord);

                EcgOtherParam ecgOtherParam = new EcgOtherParam();
                // The chosen hospital's id goes into the other params, so choseHospital must not
                // be null here.
                ecgOtherParam.setRemoteHospitalId(choseHospital.getId());
                ecgOtherParam.setChkProgram("chkProgram");
                ecgOtherParam.setChkType("chkType");

                // Extra fields travel as string pairs: the local diagnosis reason, the case
                // number, and the creation time formatted by DateUtil.transformDateTime.
                Map<String, String> map = new HashMap<>();
                map.put("localAdvice", OptUtil.optString(caseRecord.getDiagnosisReason()));
                map.put("recordNumber", OptUtil.optString(caseRecord.getCaseNumber()));
                map.put("offlineCreateTime", DateUtil.transformDateTime(caseRecord.getCreateTime()));
                ecgOtherParam.setOtherParams(map);

                // No data means zipping or reading the wave files failed: nothing is uploaded.
                ecgResult = ecgFileInfo.getData() == null ? null : App.getInstance().getECGWebService()
                        .addECGInfo(emrInfo, emrHuman, ecgFileInfo, ecgOtherParam);
                // A missing result or an empty server id counts as failure, and the record is not
                // updated in the database.
                if (ecgResult == null || TextUtils.isEmpty(ecgResult.getId())) {
                    emitter.onNext(false);
                    return;
                }
                // On success, the record stores the server id returned by addECGInfo, moves to
                // WAITING_DIAGNOSE, and is written back before true is emitted.
                caseRecord.setXmlState(XmlState.FINISH.getVal());
                caseRecord.setServerId(ecgResult.getId());
                caseRecord.setState(CaseRecord.State.WAITING_DIAGNOSE);
                ECGDBManager.getInstance().updateCaseRecord(caseRecord);
                emitter.onNext(true);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean isSuccess) {
                        if (isSuccess) {
                            listener.onSuccess();
                        } else {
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

    // 压缩心电波形文件，生成待上传的心电文件信息
    private EcgFileInfo getEcgFileInfo(CaseRecord caseRecord) {
        EcgFileInfo ecgFileInfo = new EcgFileInfo();

        // The zip path is the wave zip folder plus a path built from the case's study UID. Missing
        // parent folders are created so ZipUtil can write there.
        String dest = XMLUtil.ECG_WAVE_ZIP_PATH
                + XMLUtil.getZipFilePath(caseRecord.getStudyUID());
        File tempZip = new File(dest);
        if (!tempZip.getParentFile().exists()) {
            tempZip.getParentFile().mkdirs();
        }
        try {
            // 压缩文件目录
            String src = XMLUtil.getEcgWaveXmlInfoFile(caseRecord);
            // The case's wave source is zipped to dest and the zip is loaded into ecgFileInfo.
            // Then its byte length and file name are recorded.
            ZipUtil.zip(src, dest);
            ECGFileInfoHelper.load(ecgFileInfo, tempZip);
            ecgFileInfo.setSize(tempZip.length());
            ecgFileInfo.setFileName(tempZip.getName());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // 删除文件
            if (tempZip.exists()) {
                // The temporary zip is deleted on both success and failure, so everything the
                // upload needs must already be held by ecgFileInfo.
                tempZip.delete();
            }
        }
        return ecgFileInfo;
    }

    /**
     * 通过服务器Id获取对应的报告PDF文件
     */
    public void downloadReportPDF(final String serverId, final OnEmptyResultListener listener) {
        // This uses a plain ObservableOnSubscribe, so an exception thrown by the service call or
        // by the save goes to onError through Observable.create.
        mDisposable.add(Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                // 获取PDF文件再通过工具类把文件转出到SD卡上中进行保存
                EcgFileInfo ecgFile = App.getInstance().getECGWebService().getFileByECGId(serverId);

                // When the service returns no file, false is emitted instead of throwing.
                if (ecgFile == null) {
                    emitter.onNext(false);
                    return;
                }
                // PDF文件保存路径
                File reportPDFSaveFolder = new File(XMLUtil.ECG_WAVE_PDF_SAVE_PATH);
                if (!reportPDFSaveFolder.exists()) {
                    // mkdir creates only the last folder level, so the parent of the save path
                    // must already exist.
                    reportPDFSaveFolder.mkdir();
                }
                // The file name is built by plain concatenation of the save path, the serverId and
                // ".pdf". For example, serverId 42 gives <save path>42.pdf, so the save path must
                // end with a separator.
                File reportPDFFile = new File(XMLUtil.ECG_WAVE_PDF_SAVE_PATH + serverId + ".pdf");
                ECGFileInfoHelper.save(ecgFile, reportPDFFile);
                emitter.onNext(true);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean isSuccess) {
                        if (isSuccess) {
                            listener.onSuccess();
                        } else {
                            listener.onFailure(new Throwable());
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // The listener receives a new empty Throwable, not the original exception.
                        listener.onFailure(new Throwable());
                    }

                    // Nothing is reported on completion; each outcome above arrives through onNext
                    // or onError.
                    @Override
                    public void onComplete() {

                    }
                }));
    }


    /**
     * 拷贝心电采集程序到本地
     */
    public void copyCollectApk2Local(final OnSingleResultListener<String> listener) {
        mDisposable.add(Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                // Opens the collector APK bundled in assets. The copy keeps the same file name in
                // the disk cache directory.
                InputStream inputStream = App.getInstance().getAssets().open("TabletECG_BT4.0_CYSARIA_4.0.4.4_signed.apk");
                String filePath = FileUtil.getDiskCacheDir(App.getInstance())
                        .getAbsolutePath() + File.separator + "TabletECG_BT4.0_CYSARIA_4.0.4.4_signed.apk";
                File file = FileUtil.createFile(filePath);
                // The copy runs only when FileUtil.createFile returns a file that exists.
                // Otherwise the asset stream is closed and a marker string is emitted in place of
                // a path.
                if (file != null && file.exists()) {
                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                    // Copies until the end; available() and one read may cover only part of the asset.
                    byte[] bytes = new byte[8192];
                    int len;
                    while ((len = inputStream.read(bytes)) != -1) {
                        fileOutputStream.write(bytes, 0, len);
                    }
                    fileOutputStream.flush();
                    fileOutputStream.close();
                    inputStream.close();
                    // On success, the path of the copied APK in the disk cache is emitted.
                    emitter.onNext(filePath);
                } else {
                    inputStream.close();
                    // 返回失败标记
                    emitter.onNext(":Failure");
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<String>() {
                    @Override
                    public void onNext(String filePath) {
                        // The marker is matched with equals, so any other string is treated as a
                        // real file path and passed to onSuccess.
                        if (filePath.equals(":Failure")) {
                            listener.onFailure(new Throwable());
                        } else {
                            listener.onSuccess(filePath);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        listener.onFailure(throwable);
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

}
