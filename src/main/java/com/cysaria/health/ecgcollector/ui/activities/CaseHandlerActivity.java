/*
 * Runs one ECG case record through collection, local save, upload, voiding, report download and
 * preview, handing the work to mPresenter and reacting to its callbacks through the
 * CaseHandlerView methods. Each public action first stores its record in mCaseRecord, and later
 * dialog listeners, collect-result handlers and presenter calls read that field, so only one
 * record is handled at a time. Collection branches on the device type in the app settings:
 * TYPE_HQXY starts an external app, TYPE_CAREWELL starts an in-app activity, and TYPE_TEST replays
 * a bundled sample. The HQXY and test results end in mPresenter.saveXml2Local. Success callbacks
 * send the record's new CaseRecord.State either into MainActivity's own onActivityResult or back
 * to the calling activity as this one's result. Each loading dialog is built on first use and then
 * reused.
 */
package com.cysaria.health.ecgcollector.ui.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.cysaria.health.common.ui.activities.BaseActivity;
import com.cysaria.health.common.utils.OptUtil;
import com.cysaria.health.common.utils.SystemUtils;
import com.cysaria.health.common.utils.ToastUtil;
import com.cysaria.health.common.utils.UserInfoHelper;
import com.cysaria.health.common.widget.itemdecoration.NormalDividerDecoration;
import com.cysaria.health.ecgcollector.R;
import com.cysaria.health.ecgcollector.adapter.hospital.RemoteHospitalChooseAdapter;
import com.cysaria.health.ecgcollector.app.App;
import com.cysaria.health.ecgcollector.entity.CaseRecord;
import com.cysaria.health.ecgcollector.entity.RemoteHospital;
import com.cysaria.health.ecgcollector.helper.DataFileHelper;
import com.cysaria.health.ecgcollector.helper.DeviceType;
import com.cysaria.health.ecgcollector.helper.XMLUtil;
import com.cysaria.health.ecgcollector.helper.XmlState;
import com.cysaria.health.ecgcollector.mvp.presenter.CaseHandlerPresenter;
import com.cysaria.health.ecgcollector.mvp.view.CaseHandlerView;
import com.cysaria.health.ecgcollector.ui.fragments.WorkstationFragment;
import com.cysaria.health.ecgcollector.utils.StringUtils;

import java.io.File;
import java.util.List;

/**
 * 病历处理
 */
public class CaseHandlerActivity<V extends CaseHandlerView, P extends CaseHandlerPresenter> extends BaseActivity<V, P>
        implements CaseHandlerView {

    /**
     * Request code for every collector launch; onActivityResult matches the results by it.
     */
    public static final int REQUEST_CODE_ECG_DEVICE = 2015;

    public static final String EXTRA_DATA_CASE_RECORD = "case_record";

    /**
     * The record the current action works on. Every public action overwrites it, and code that
     * runs later (dialog clicks, onActivityResult, the hospital chooser) reads this field, not the
     * parameter that was passed in.
     */
    protected CaseRecord mCaseRecord;

    /**
     * Built on the first blankOutCaseRecord call and reused after that. onDestroy releases it only
     * while it is showing.
     */
    private QMUIDialog mBlankOutWarningDialog;

    /**
     * Each tip dialog below is created on its first show and kept for reuse. The matching hide
     * method checks for null and isShowing, so a hide that comes before any show does nothing.
     */
    private QMUITipDialog mProcessingDialog;
    private QMUITipDialog mBlankOutingDialog;
    private QMUITipDialog mRemoteHospitalLoadingDialog;
    private QMUITipDialog mCaseUploadingDialog;
    private QMUITipDialog mReportDownloadingDialog;
    private QMUITipDialog mCollectApkInstallingDialog;

    /**
     * Returns no presenter. Every action below calls mPresenter, so a subclass must
     * supply a real presenter before those actions are used.
     */
    @Override
    protected P initPresenter() {
        return null;
    }

    /**
     * Left empty. Progress is shown through the task-specific tip dialogs further down.
     */
    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    /**
     * 开始处理病例
     *
     * @param caseRecord
     */
    public void startCollectMission(CaseRecord caseRecord) {
        // The field is set before dispatch because the launch methods and the later
        // onActivityResult read mCaseRecord, not this parameter.
        mCaseRecord = caseRecord;
        DeviceType deviceType = App.getInstance().getAppSettings()
                .getDeviceType();

        // A device type not listed here starts nothing.
        switch (deviceType) {
            case TYPE_HQXY:
                launchHQXYCollectApp();
                break;
            case TYPE_CAREWELL:
                launchCarewellCollectActivity();
                break;
            case TYPE_TEST:
                launchDebugMode();
                break;

        }
    }

    /**
     * 上传病例
     *
     * @param caseRecord
     */
    public void uploadCase(CaseRecord caseRecord) {
        mCaseRecord = caseRecord;
        // Nothing is uploaded here. The upload happens in showRemoteHospitalChooseDialog, which
        // reads the mCaseRecord stored on the line above.
        mPresenter.getRemoteHospitalListThenShowChooseDialog();
    }

    /**
     * 作废病例记录
     *
     * @param caseRecord
     */
    public void blankOutCaseRecord(final CaseRecord caseRecord) {
        //show warning dialog
        mCaseRecord = caseRecord;
        // The dialog is built only once. Its confirm listener reads the mCaseRecord field at click
        // time, so a reused dialog voids the record from the latest call, not the one it was built
        // for.
        if (mBlankOutWarningDialog == null) {
            SpannableString confirmStr = new SpannableString("作废");
            // Each label is coloured over its whole length. Confirm, cancel and message each get
            // their own colour resource.
            confirmStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.orange_main)), 0,
                    confirmStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            SpannableString cancelStr = new SpannableString("取消");
            cancelStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.tv_gray_hint)), 0,
                    cancelStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            SpannableString titleStr = new SpannableString("确定要作废该病历?");
            titleStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.tv_black)), 0,
                    titleStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


            mBlankOutWarningDialog = new QMUIDialog.MessageDialogBuilder(this)
                    .setMessage(titleStr)
                    .addAction(0, cancelStr, new QMUIDialogAction.ActionListener() {
                        @Override
                        public void onClick(QMUIDialog dialog, int index) {
                            dialog.dismiss();
                        }
                    })
                    .addAction(0, confirmStr, new QMUIDialogAction.ActionListener() {
                        @Override
                        public void onClick(QMUIDialog dialog, int index) {
                            dialog.dismiss();
                            // Passes the field rather than the final parameter, so the record
                            // voided is the one set by the latest blankOutCaseRecord call.
                            mPresenter.blankOutCase(mCaseRecord);
                        }
                    })
                    .create();
        }
        mBlankOutWarningDialog.show();
    }

    /**
     * 查看检查数据
     *
     * @param caseRecord
     */
    public void previewXmlData(CaseRecord caseRecord) {
        mCaseRecord = caseRecord;
        DeviceType deviceType = App.getInstance().getAppSettings()
                .getDeviceType();
        String pdfFilePath;
        File file;
        // The PDF branches each check their own storage folder. When the file is missing, a toast
        // is shown and break leaves the switch without opening a viewer. The TYPE_CAREWELL branch
        // passes the record itself under "patientFile" and checks no file.
        switch (deviceType) {
            case TYPE_HQXY:
                // Example: file name "abc" gives HQXY_PDF_SAVE_PATH + "abc.pdf".
                // onHQXYCollectResult stores the file name with ".pdf" removed, which is why it is
                // added back here.
                pdfFilePath = DataFileHelper.HQXY_PDF_SAVE_PATH + caseRecord.getFileName() + ".pdf";
                file = new File(pdfFilePath);
                if (!file.exists()) {
                    ToastUtil.showToast("元数据文件丢失");
                    break;
                }
                Intent intent_hqxy = new Intent(this, ShowPdfViewActivity.class);
                intent_hqxy.putExtra(ShowPdfViewActivity.PDF_FILE_PATH, pdfFilePath);
                startActivity(intent_hqxy);
                break;
            case TYPE_CAREWELL:
                Intent intent_carewell = new Intent();
                intent_carewell.setClass(this, ParseECGXmlDataActivity.class);
                intent_carewell.putExtra("patientFile", caseRecord);
                startActivity(intent_carewell);
                break;
            case TYPE_TEST:
                pdfFilePath = DataFileHelper.ECG_WAVE_CACHE_PATH + caseRecord.getFileName() + ".pdf";
                file = new File(pdfFilePath);
                if (!file.exists()) {
                    ToastUtil.showToast("元数据文件丢失");
                    break;
                }
                Intent intent_test = new Intent(this, ShowPdfViewActivity.class);
                intent_test.putExtra(ShowPdfViewActivity.PDF_FILE_PATH, pdfFilePath);
                startActivity(intent_test);
                break;
        }
    }

    /**
     * 下载报告单
     *
     * @param caseRecord
     */
    public void downloadReportPDF(CaseRecord caseRecord) {
        mCaseRecord = caseRecord;
        // The record is stored before the call so the download callbacks work on the same case.
        mPresenter.downloadReportPDF(caseRecord);
    }

    /**
     * 查看诊断报告
     *
     * @param serverId
     */
    public void previewReportPDF(String serverId) {
        // Report PDFs are looked up by server id, not by the record's file name. The viewer
        // receives the absolute path.
        File reportPDFFile = new File(XMLUtil.ECG_WAVE_PDF_SAVE_PATH + serverId + ".pdf");
        if (!reportPDFFile.exists()) {
            ToastUtil.showToast("报告单文件丢失");
        } else {
            startActivity(new Intent(this, ShowPdfViewActivity.class)
                    .putExtra(ShowPdfViewActivity.PDF_FILE_PATH, reportPDFFile.getAbsolutePath()));
        }
    }


    /**
     * 进入调试模式
     */
    private void launchDebugMode() {
        // No device is started. The bundled sample is processed at once, the same way a finished
        // collection would be.
        onTestCollectResult();
    }

    /**
     * 进入Carewell心电数据采集模式
     */
    private void launchCarewellCollectActivity() {
        Intent intent = new Intent(this, CollectionECGDataActivity.class);
        // The record goes to the collection activity under the "patient" key.
        intent.putExtra("patient", mCaseRecord);
        // Reuses REQUEST_CODE_ECG_DEVICE; onActivityResult's TYPE_CAREWELL case passes the result on.
        startActivityForResult(intent, REQUEST_CODE_ECG_DEVICE);
    }

    /**
     * 进入华清心仪数据采集模式
     */
    private void launchHQXYCollectApp() {
        // The target package and activity are fixed. The install check comes first so that a
        // missing app leads to the install dialog and not to a failed launch.
        String packageName = "com.jaltedor.ecgtab";
        String className = "com.jaltedor.ecgtab.ECG_Main_Activity";
        boolean isAppInstalled = SystemUtils.isAppInstalled(packageName);

        if (!isAppInstalled) {
            showHQXYCollectAppNotInstallDialog();
        } else {
            ComponentName componentName = new ComponentName(packageName, className);
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("PatientName", mCaseRecord.getPatientName());
            bundle.putString("PatientID", mCaseRecord.getPatientIdentityNumber());
            // Gender code 1 is sent as "男". Any other value is sent as "女".
            bundle.putString("PatientGender", mCaseRecord.getPatientGender() == 1 ? "男" : "女");
            bundle.putInt("DisplayAll", 0);
            bundle.putInt("PatientAge", OptUtil.optInteger(mCaseRecord.getPatientAge()));
            bundle.putInt("OutPutMode", 0);
            // The gain setting is turned into an index: 20 becomes 2, 10 becomes 1 and 5 becomes
            // 0. Any other value also becomes 2, so an unknown gain is sent the same as 20.
            int settingIndex = App.getInstance().getAppSettings().getGain();
            switch (settingIndex) {
                case 20:
                    settingIndex = 2;
                    break;
                case 10:
                    settingIndex = 1;
                    break;
                case 5:
                    settingIndex = 0;
                    break;
                default:
                    settingIndex = 2;
            }
            bundle.putInt("WaveGain", settingIndex);

            float wave_speed = App.getInstance().getAppSettings().getWaveSpeed();
            // settingIndex is reused for each setting. It is reset to 0 so that a speed not listed
            // below is sent as 0.
            settingIndex = 0;
            // These are exact float comparisons. For example, 25 gives index 1, while a speed such
            // as 12.5 matches no case and stays 0.
            if (wave_speed == 10) {
                settingIndex = 4;
            } else if (wave_speed == 5) {
                settingIndex = 3;
            } else if (wave_speed == 50) {
                settingIndex = 2;
            } else if (wave_speed == 25) {
                settingIndex = 1;
            }
            bundle.putInt("WaveSpeed", settingIndex);

            // The low-pass value is sent raw, unlike the gain, speed and filter settings, which
            // are turned into indexes.
            int lowPassHz = App.getInstance().getAppSettings().getLowPassHz();
            bundle.putInt("lowPassHz", lowPassHz);
            bundle.putInt("HPFilter", 7);
            // The EMG value is lowered by 5 before matching, so 25 gives 0, 35 gives 1 and 45
            // gives 2. Any other value gives 3; for example, 40 becomes 35, matches no case and
            // gives 3.
            settingIndex = App.getInstance().getAppSettings().getEMGHz() - 5;

            switch (settingIndex) {
                case 20:
                    settingIndex = 0;
                    break;
                case 30:
                    settingIndex = 1;
                    break;
                case 40:
                    settingIndex = 2;
                    break;
                default:
                    settingIndex = 3;
            }
            bundle.putInt("LPFilter", settingIndex);
            settingIndex = App.getInstance().getAppSettings().getHUMHz();
            switch (settingIndex) {
                case 50:
                    settingIndex = 0;
                    break;
                case 60:
                    settingIndex = 1;
                    break;
                default:
                    settingIndex = 2;
            }
            //0 50HZ 1 60HZ 2关闭
            bundle.putInt("ACFilter", settingIndex);
            // The three collection times and every study flag are copied unchanged from the app
            // settings.
            bundle.putInt("RecordTime", App.getInstance().getAppSettings().getColTimeNormal());
            bundle.putInt("colTimeVCG", App.getInstance().getAppSettings().getColTimeVCG());
            bundle.putInt("colTimeHRV", App.getInstance().getAppSettings().getColTimeHRV());
            bundle.putBoolean("studyECG", App.getInstance().getAppSettings().isStudyECG());
            bundle.putBoolean("studyQTD", App.getInstance().getAppSettings().isStudyQTD());
            bundle.putBoolean("studyFCG", App.getInstance().getAppSettings().isStudyFCG());
            bundle.putBoolean("studyHF", App.getInstance().getAppSettings().isStudyHF());
            bundle.putBoolean("studyUserPacemaker", App.getInstance().getAppSettings().isStudyUserPacemaker());
            bundle.putBoolean("studyHRV", App.getInstance().getAppSettings().isStudyHRV());
            bundle.putBoolean("studyVCG", App.getInstance().getAppSettings().isStudyVCG());
            bundle.putBoolean("studyTVCG", App.getInstance().getAppSettings().isStudyTVCG());
            bundle.putBoolean("studyVLP", App.getInstance().getAppSettings().isStudyVLP());
            intent.putExtras(bundle);
            intent.setComponent(componentName);
            // Uses the same request code as the TYPE_CAREWELL launch. Which handler runs when the
            // result arrives depends on the device type read then.
            startActivityForResult(intent, REQUEST_CODE_ECG_DEVICE);
        }
    }

    private void showHQXYCollectAppNotInstallDialog() {
        // "安装" closes the dialog and hands the install to
        // mPresenter.copyCollectApk2LocalThenInstall. Cancel only closes the dialog.
        new QMUIDialog.MessageDialogBuilder(this)
                .setTitle("采集心电数据失败")
                .setMessage("华清心仪采集程序未安装,是否安装?")
                .addAction(0, "安装", 2, new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        dialog.dismiss();
                        mPresenter.copyCollectApk2LocalThenInstall();
                    }
                })
                .addAction(R.string.cancel, new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

    /**
     * 华清心仪采集完成回调
     *
     * @param data
     */
    private void onHQXYCollectResult(Intent data) {
        String dataName;
        String imageName;
        // A run that returns no intent or no extras counts as a failed collection.
        if (data == null || data.getExtras() == null) {
            ToastUtil.showToast("采集失败");
            return;
        }

        dataName = data.getExtras().getString("FilePathXML");
        imageName = data.getExtras().getString("FilePathPDF");
        // Both the XML path and the PDF path are required. If either one is empty, a failure toast
        // is shown.
        if (TextUtils.isEmpty(dataName) || TextUtils.isEmpty(imageName)) {
            ToastUtil.showToast("采集失败");
            return;
        }

        File dataFile = new File(dataName);
        File imageFile = new File(imageName);
        // If either named file is absent, the method returns without a toast and leaves
        // mCaseRecord unchanged.
        if (!imageFile.exists() || !dataFile.exists()) {
            return;
        }
        // The record is filled in only after both files are confirmed to exist. Every collection
        // gets a new study UID.
        mCaseRecord.setDeviceType(DeviceType.TYPE_HQXY.name());
        mCaseRecord.setStudyUID(StringUtils.getMyUUID());
        // Example: "/dir/abc.pdf" gives file name "abc". replace removes every ".pdf" in the name,
        // not only the one at the end.
        mCaseRecord.setFileName(imageFile.getName().replace(".pdf", ""));
        mCaseRecord.setUserName(App.getInstance().getCurrentUser().getUserName());
        mCaseRecord.setUserId(App.getInstance().getCurrentUser().getUserId());
        // The stored size is the PDF's length, not the length of the XML data file.
        mCaseRecord.setXmlFileSize(imageFile.length());
        mCaseRecord.setXmlState(XmlState.HAS.getVal());

        // The data file is passed separately from the record, so the presenter gets the XML while
        // the record keeps only the PDF-based name and size.
        mPresenter.saveXml2Local(mCaseRecord, dataFile);
    }

    /**
     * 仅调试使用, 事先保存好一份xml数据和pdf文件
     */
    private void onTestCollectResult() {
        // The fixed name of the bundled sample. The XML and PDF paths are both built from it
        // through DataFileHelper.
        String testFileName = "20170627142218";
        String testXmlFilePath = DataFileHelper.ECG_WAVE_CACHE_PATH + DataFileHelper.getXmlFilePath(testFileName);
        String testPdfFilePath = DataFileHelper.ECG_WAVE_CACHE_PATH + DataFileHelper.getPdfFilePath(testFileName);

        File testXmlFile = new File(testXmlFilePath);
        File testPdfFile = new File(testPdfFilePath);

        // If either cached file is missing, both are copied from the assets, so the pair stays
        // matched.
        if (!testXmlFile.exists() || !testPdfFile.exists()) {
            AssetManager am = getAssets();
            DataFileHelper.copyFromAssets(DataFileHelper.getXmlFilePath(testFileName), testXmlFilePath, am);
            DataFileHelper.copyFromAssets(DataFileHelper.getPdfFilePath(testFileName), testPdfFilePath, am);
        }

        mCaseRecord.setDeviceType(DeviceType.TYPE_TEST.name());
        mCaseRecord.setStudyUID(StringUtils.getMyUUID());
        mCaseRecord.setFileName(testFileName);
        mCaseRecord.setUserName(App.getInstance().getCurrentUser().getUserName());
        mCaseRecord.setUserId(App.getInstance().getCurrentUser().getUserId());
        // As in the HQXY path, the size comes from the PDF, not from the XML file that is saved.
        mCaseRecord.setXmlFileSize(testPdfFile.length());
        mCaseRecord.setXmlState(XmlState.HAS.getVal());

        mPresenter.saveXml2Local(mCaseRecord, testXmlFile);
    }

    @Override
    public void showProcessingDialog() {
        if (mProcessingDialog == null) {
            mProcessingDialog = new QMUITipDialog.Builder(this)
                    .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                    .setTipWord("正在处理数据...")
                    .create(false);
        }
        mProcessingDialog.show();
    }

    @Override
    public void hideProcessingDialog() {
        if (mProcessingDialog != null && mProcessingDialog.isShowing()) {
            mProcessingDialog.dismiss();
        }
    }

    @Override
    public void onSaveXml2LocalSuccess() {
        ToastUtil.showToast("数据处理完成");
        Intent intent = new Intent();
        // The key is the simple class name of CaseRecord.State, so the receiver must read the
        // state with that same key.
        intent.putExtra(CaseRecord.State.class.getSimpleName(), CaseRecord.State.WAITING_UPLOAD);
        // MainActivity hosts this flow itself, so it feeds the result to its own onActivityResult.
        // Any other host returns the result and closes. REQUEST_CODE_CASE_DETAIL is not
        // REQUEST_CODE_ECG_DEVICE, so the collector branch here ignores it.
        if (this instanceof MainActivity) {
            // The result is fed into this activity's own handler instead of being returned. The
            // activity stays open.
            onActivityResult(WorkstationFragment.REQUEST_CODE_CASE_DETAIL, RESULT_OK, intent);
        } else {
            setResult(RESULT_OK, intent);
            // Sets the result first, then closes, so the caller receives WAITING_UPLOAD.
            onBackPressed();
        }
    }

    @Override
    public void onSaveXml2LocalFailed() {
        ToastUtil.showToast("数据处理失败!");
    }

    @Override
    public void showBlankOutingDialog() {
        if (mBlankOutingDialog == null) {
            mBlankOutingDialog = new QMUITipDialog.Builder(this)
                    .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                    .setTipWord("正在作废病历...")
                    .create(false);
        }
        mBlankOutingDialog.show();
    }

    @Override
    public void hideBlankOutingDialog() {
        if (mBlankOutingDialog != null && mBlankOutingDialog.isShowing()) {
            mBlankOutingDialog.dismiss();
        }
    }

    @Override
    public void onBlankOutSuccess() {
        ToastUtil.showToast("作废成功");
        Intent intent = new Intent();
        // Same hand-off as the save path, but with BLANK_OUT, so the caller can mark the case as
        // voided.
        intent.putExtra(CaseRecord.State.class.getSimpleName(), CaseRecord.State.BLANK_OUT);
        if (this instanceof MainActivity) {
            onActivityResult(WorkstationFragment.REQUEST_CODE_CASE_DETAIL, RESULT_OK, intent);
        } else {
            setResult(RESULT_OK, intent);
            onBackPressed();
        }
    }

    @Override
    public void onBlankOutFailed() {
        ToastUtil.showToast("作废失败, 请稍后重试");
    }

    @Override
    public void showRemoteHospitalLoading() {
        if (mRemoteHospitalLoadingDialog == null) {
            mRemoteHospitalLoadingDialog = new QMUITipDialog.Builder(this)
                    .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                    .setTipWord("加载远程医院列表中...")
                    .create(false);
        }
        mRemoteHospitalLoadingDialog.show();
    }

    @Override
    public void hideRemoteHospitalLoadingDialog() {
        if (mRemoteHospitalLoadingDialog != null && mRemoteHospitalLoadingDialog.isShowing()) {
            mRemoteHospitalLoadingDialog.dismiss();
        }
    }

    @Override
    public void showRemoteHospitalChooseDialog(List<RemoteHospital> remoteHospitals) {
        // An empty list stops the upload with a toast. No sheet is shown.
        if (remoteHospitals.size() <= 0) {
            ToastUtil.showToast("您还没有关联远程医院");
            return;
        }

        // With exactly one hospital the upload starts at once, with no chooser.
        if (remoteHospitals.size() == 1) {
            mPresenter.uploadCase(mCaseRecord, remoteHospitals.get(0));
            return;
        }

        // The user's default hospital is preselected only if its id is in the list. Otherwise
        // choseRemoteHospital stays null and the user must pick one.
        String defaultRemoteHospitalId = UserInfoHelper.getDefaultRemoteHospital(App.getInstance().getCurrentUser().getUserId());
        RemoteHospital choseRemoteHospital = null;
        if (!TextUtils.isEmpty(defaultRemoteHospitalId)) {
            for (RemoteHospital remoteHospital : remoteHospitals) {
                if (remoteHospital.getId().equals(defaultRemoteHospitalId)) {
                    choseRemoteHospital = remoteHospital;
                    break;
                }
            }
        }

        View contentView = View.inflate(this, R.layout.layout_upload_case_hospital_choose, null);
        RecyclerView recyclerView = contentView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new NormalDividerDecoration(this));
        final RemoteHospitalChooseAdapter adapter = new RemoteHospitalChooseAdapter();
        recyclerView.setAdapter(adapter);
        adapter.initData(remoteHospitals, choseRemoteHospital);
        final QMUIBottomSheet uploadHospitalChooseBottomSheet = new QMUIBottomSheet(this);
        uploadHospitalChooseBottomSheet.setContentView(contentView);
        uploadHospitalChooseBottomSheet.show();
        contentView.findViewById(R.id.iv_btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadHospitalChooseBottomSheet.dismiss();
            }
        });

        contentView.findViewById(R.id.tv_btn_confirm_upload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming with no hospital selected shows a toast and keeps the sheet open.
                RemoteHospital choseHospital = adapter.getChoseHospital();
                if (choseHospital == null) {
                    ToastUtil.showToast("请选择一家远程医院");
                    return;
                }
                uploadHospitalChooseBottomSheet.dismiss();
                // Uses the mCaseRecord field, which uploadCase set before the list was loaded.
                mPresenter.uploadCase(mCaseRecord, choseHospital);
            }
        });
    }

    @Override
    public void showCaseUploadingDialog() {
        if (mCaseUploadingDialog == null) {
            mCaseUploadingDialog = new QMUITipDialog.Builder(this)
                    .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                    .setTipWord("正在上传病历中...")
                    .create(false);
        }
        mCaseUploadingDialog.show();
    }

    @Override
    public void hideCaseUploadingDialog() {
        if (mCaseUploadingDialog != null && mCaseUploadingDialog.isShowing()) {
            mCaseUploadingDialog.dismiss();
        }
    }

    @Override
    public void onUploadCaseSuccess() {
        ToastUtil.showToast("病历已上传");
        Intent intent = new Intent();
        // Reports WAITING_DIAGNOSE, the state that follows an upload.
        intent.putExtra(CaseRecord.State.class.getSimpleName(), CaseRecord.State.WAITING_DIAGNOSE);
        if (this instanceof MainActivity) {
            onActivityResult(WorkstationFragment.REQUEST_CODE_CASE_DETAIL, RESULT_OK, intent);
        } else {
            setResult(RESULT_OK, intent);
            onBackPressed();
        }
    }

    @Override
    public void showReportDownloadingDialog() {
        if (mReportDownloadingDialog == null) {
            mReportDownloadingDialog = new QMUITipDialog.Builder(this)
                    .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                    .setTipWord("下载报告单中...")
                    .create(false);
        }
        mReportDownloadingDialog.show();
    }

    @Override
    public void hideReportDownloadingDialog() {
        if (mReportDownloadingDialog != null && mReportDownloadingDialog.isShowing()) {
            mReportDownloadingDialog.dismiss();
        }
    }

    @Override
    public void onDownloadReportPDFSuccess(String serverId) {
        ToastUtil.showToast("报告单下载成功");
        Intent intent = new Intent();
        intent.putExtra(CaseRecord.State.class.getSimpleName(), CaseRecord.State.FINISHED_DIAGNOSE);
        if (this instanceof MainActivity) {
            onActivityResult(WorkstationFragment.REQUEST_CODE_CASE_DETAIL, RESULT_OK, intent);
        } else {
            setResult(RESULT_OK, intent);
        }
        // Runs on both branches, so MainActivity also opens the report right after updating its
        // own state.
        previewReportPDF(serverId);
    }

    @Override
    public void onDownloadReportPDFFailed() {
        ToastUtil.showToast("下载报告单失败");
    }

    @Override
    public void showCollectApkInstallingDialog() {
        if (mCollectApkInstallingDialog == null) {
            mCollectApkInstallingDialog = new QMUITipDialog.Builder(this)
                    .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                    .setTipWord("采集程序安装中...")
                    .create(false);
        }
        mCollectApkInstallingDialog.show();
    }

    @Override
    public void hideCollectApkInstallingDialog() {
        if (mCollectApkInstallingDialog != null && mCollectApkInstallingDialog.isShowing()) {
            mCollectApkInstallingDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For TYPE_HQXY and TYPE_TEST resultCode is not checked. A failed HQXY run is detected only
        // through missing extras or missing files.
        if (requestCode == REQUEST_CODE_ECG_DEVICE) {
            // The device type is read when the result arrives, not when the launch happened, so
            // the branch follows the setting as it is now.
            DeviceType deviceType = App
                    .getInstance()
                    .getAppSettings()
                    .getDeviceType();
            switch (deviceType) {
                case TYPE_HQXY:
                    // data may be null here; onHQXYCollectResult treats that as a failed
                    // collection.
                    onHQXYCollectResult(data);
                    break;
                case TYPE_CAREWELL:
                    // DeviceDectectFragment has saved the record already.
                    if (resultCode == RESULT_OK) {
                        onSaveXml2LocalSuccess();
                    }
                    break;
                case TYPE_TEST:
                    // Processes the bundled sample again, the same way launchDebugMode does.
                    onTestCollectResult();
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mProcessingDialog != null && mProcessingDialog.isShowing()) {
            mProcessingDialog.dismiss();
            mProcessingDialog.cancel();
            mProcessingDialog = null;
        }
        if (mBlankOutWarningDialog != null && mBlankOutWarningDialog.isShowing()) {
            mBlankOutWarningDialog.dismiss();
            mBlankOutWarningDialog.cancel();
            mBlankOutWarningDialog = null;
        }
    }
}
