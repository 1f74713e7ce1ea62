/*
 * Drives case actions for case screens: saving a case's XML locally, voiding a case, choosing a
 * remote hospital and uploading the case to it, downloading a report PDF, and installing the
 * collection APK. Each action shows a progress dialog on the view and hands the work to the model
 * with a listener. On success or failure it hides that same dialog, then notifies the view or
 * shows a toast. The generic V and M let subclasses reuse these actions with their own view and
 * model.
 */
package com.cysaria.health.ecgcollector.mvp.presenter;

import android.content.Intent;
import android.net.Uri;

import com.cysaria.health.common.GlobalApplication;
import com.cysaria.health.common.mvp.BasePresenter;
import com.cysaria.health.common.mvp.model.listener.listener.OnEmptyResultListener;
import com.cysaria.health.common.mvp.model.listener.listener.OnSingleResultListener;
import com.cysaria.health.common.utils.ToastUtil;
import com.cysaria.health.ecgcollector.entity.CaseRecord;
import com.cysaria.health.ecgcollector.entity.RemoteHospital;
import com.cysaria.health.ecgcollector.mvp.model.CaseHandlerModel;
import com.cysaria.health.ecgcollector.mvp.view.CaseHandlerView;

import java.io.File;
import java.util.List;

public class CaseHandlerPresenter<V extends CaseHandlerView, M extends CaseHandlerModel> extends BasePresenter<V, M> {

    @Override
    protected M initModel() {
        // Returns no model here, so subclasses such as CaseDetailPresenter override it to supply
        // the model that every action below calls.
        return null;
    }

    /**
     * 保存xml到本地
     *
     * @param caseRecord 目标病例
     */
    public void saveXml2Local(CaseRecord caseRecord, File xmlFile) {
        // The dialog is shown before the model call and hidden in both callbacks. Any new outcome
        // path needs its own hide call, or the dialog stays open.
        mView.showProcessingDialog();
        mModel.saveXml2Local(caseRecord, xmlFile, new OnEmptyResultListener() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                mView.hideProcessingDialog();
                mView.onSaveXml2LocalSuccess();
            }

            @Override
            public void onFailure(Throwable throwable) {
                super.onFailure(throwable);
                mView.hideProcessingDialog();
                mView.onSaveXml2LocalFailed();
            }
        });
    }

    /**
     * 发送作废请求
     *
     * @param caseRecord 需要作废的病例
     */
    public void blankOutCase(CaseRecord caseRecord) {
        mView.showBlankOutingDialog();
        mModel.blankOutCase(caseRecord, new OnEmptyResultListener() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                mView.hideBlankOutingDialog();
                mView.onBlankOutSuccess();
            }

            @Override
            public void onFailure(Throwable throwable) {
                super.onFailure(throwable);
                mView.hideBlankOutingDialog();
                mView.onBlankOutFailed();
            }
        });
    }

    /**
     * 获取远程医院列表
     */
    public void getRemoteHospitalListThenShowChooseDialog() {
        // This is the only action that checks the network first. When offline it shows a toast and
        // returns without showing the loading dialog or calling the model.
        if (!isNetworkAvailable()) {
            ToastUtil.showToast("网络连接不可用");
            return;
        }
        mView.showRemoteHospitalLoading();
        // Handles three outcomes: a list to choose from, a load failure, and dataIsNotAvailable
        // when there is no linked hospital. Each one hides the loading dialog.
        mModel.loadRemoteHospital(new OnSingleResultListener<List<RemoteHospital>>() {
            @Override
            public void onSuccess(List<RemoteHospital> result) {
                super.onSuccess(result);
                mView.hideRemoteHospitalLoadingDialog();
                mView.showRemoteHospitalChooseDialog(result);
            }

            @Override
            public void onFailure(Throwable throwable) {
                super.onFailure(throwable);
                mView.hideRemoteHospitalLoadingDialog();
                ToastUtil.showToast("加载远程医院列表失败,请稍后重试");
            }

            @Override
            public void dataIsNotAvailable() {
                super.dataIsNotAvailable();
                mView.hideRemoteHospitalLoadingDialog();
                ToastUtil.showToast("暂无关联的远程医院");
            }
        });
    }

    /**
     * 上传希望上传的病例
     *
     * @param caseRecord   被确认上传的病例
     * @param choseHospital 希望被上传的方向医院
     */
    public void uploadCase(CaseRecord caseRecord, RemoteHospital choseHospital) {
        mView.showCaseUploadingDialog();
        // A failed upload is reported only by a toast, not through a view callback.
        mModel.uploadCase(caseRecord, choseHospital, new OnEmptyResultListener() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                mView.hideCaseUploadingDialog();
                mView.onUploadCaseSuccess();
            }

            @Override
            public void onFailure(Throwable throwable) {
                super.onFailure(throwable);
                mView.hideCaseUploadingDialog();
                ToastUtil.showToast("病历上传失败,请稍后重试");
            }
        });
    }

    /**
     * 下载远程PDF
     *
     * @param caseRecord 当前病例
     */
    public void downloadReportPDF(final CaseRecord caseRecord) {
        mView.showReportDownloadingDialog();
        // The model receives only the case's server id, and the same id is handed back to the view
        // on success.
        mModel.downloadReportPDF(caseRecord.getServerId(), new OnEmptyResultListener() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                mView.hideReportDownloadingDialog();
                mView.onDownloadReportPDFSuccess(caseRecord.getServerId());
            }

            @Override
            public void onFailure(Throwable throwable) {
                super.onFailure(throwable);
                mView.hideReportDownloadingDialog();
                mView.onDownloadReportPDFFailed();
            }
        });
    }

    /**
     * 将采集APK拷贝至本地,然后激活安装
     */
    public void copyCollectApk2LocalThenInstall() {
        mView.showCollectApkInstallingDialog();
        mModel.copyCollectApk2Local(new OnSingleResultListener<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                mView.hideCollectApkInstallingDialog();

                Intent intent = new Intent(Intent.ACTION_VIEW);
                //从Application启动Activity需要新任务标识
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                //设置Uri与type,使Intent指向这个APK文件
                intent.setDataAndType(Uri.parse("file://" + result), "application/vnd.android.package-archive");

                GlobalApplication.getInstance().startActivity(intent);
            }

            @Override
            public void onFailure(Throwable throwable) {
                super.onFailure(throwable);
                mView.hideCollectApkInstallingDialog();
                // The view is not told about the failure; only the dialog is closed and a toast is
                // shown.
                ToastUtil.showToast("安装失败");
            }
        });
    }
}
