/*
 * View contract for screens that act on a case record: downloading the report PDF, blanking out,
 * saving XML locally, choosing a remote hospital and uploading. Each long step has a paired show
 * and hide dialog callback, and results arrive through success or failed callbacks.
 */
package com.cysaria.health.ecgcollector.mvp.view;

import com.cysaria.health.common.mvp.BaseView;
import com.cysaria.health.ecgcollector.entity.RemoteHospital;

import java.util.List;

public interface CaseHandlerView extends BaseView {
    void onDownloadReportPDFSuccess(String pdfPath);

    void onDownloadReportPDFFailed();

    void onBlankOutSuccess();

    void onBlankOutFailed();

    void showProcessingDialog();

    void hideProcessingDialog();

    void onSaveXml2LocalSuccess();

    void onSaveXml2LocalFailed();

    void showRemoteHospitalChooseDialog(List<RemoteHospital> list);

    void showReportDownloadingDialog();

    void hideReportDownloadingDialog();

    void showCaseUploadingDialog();

    void hideCaseUploadingDialog();

    void showBlankOutingDialog();

    void hideBlankOutingDialog();

    void showRemoteHospitalLoading();

    void hideRemoteHospitalLoadingDialog();

    void onUploadCaseSuccess();

    void showCollectApkInstallingDialog();

    void hideCollectApkInstallingDialog();
}
