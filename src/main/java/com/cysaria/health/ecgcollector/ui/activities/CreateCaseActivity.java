/*
 * Collects a patient's details plus a case number and diagnosis reason, validates them on the
 * screen, and hands them to CreateCasePresenter to create the patient and case. Typing a name
 * triggers a fuzzy patient search, and the results come back through onSearchPatientOver as a
 * popup list that can fill every patient field. An 18-character identity number fills birthday and
 * gender automatically, and a QR scan can fill the case number. The presenter reports back through
 * the CreateCaseView callbacks: a patient with the same identity number is offered for overwrite,
 * and success opens CaseDetailActivity. The marker prefix TAG_FROM_CODE lets code set the name
 * field without the name watcher starting a search.
 */
package com.cysaria.health.ecgcollector.ui.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.ListPopupWindow;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.cysaria.health.common.listeners.SimpleTextWatcher;
import com.cysaria.health.common.rxpermissions.OnRequestPermissionListener;
import com.cysaria.health.common.ui.activities.BaseActivity;
import com.cysaria.health.common.utils.CommonUtil;
import com.cysaria.health.common.utils.IDCardUtils;
import com.cysaria.health.common.utils.OptUtil;
import com.cysaria.health.common.utils.ToastUtil;
import com.cysaria.health.common.widget.ExpandableLayout;
import com.cysaria.health.common.widget.bar.NormalTitleBar;
import com.cysaria.health.common.widget.date.pickerview.popwindow.DatePickerPopWin;
import com.cysaria.health.ecgcollector.R;
import com.cysaria.health.ecgcollector.entity.CaseRecord;
import com.cysaria.health.ecgcollector.entity.Patient;
import com.cysaria.health.ecgcollector.mvp.presenter.CreateCasePresenter;
import com.cysaria.health.ecgcollector.mvp.view.CreateCaseView;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CreateCaseActivity extends BaseActivity<CreateCaseView, CreateCasePresenter> implements CreateCaseView {

    /**
     * Marker put in front of a name that code writes into the name field; the name watcher strips
     * it and skips the fuzzy search, so filling from an intent or a picked result does not reopen
     * the popup.
     */
    private final String TAG_FROM_CODE = "from_code:";

    /**
     * Request code that ties the QR scanner launch to its result in onActivityResult.
     */
    private final static int REQUEST_CODE_SCAN_QR_CODE = 1011;

    private EditText mPatientNameEt;
    private EditText mPatientIdentityNumberEt;
    private TextView mPatientBirthdayTv;
    private TextView mPatientGanderTv;
    private EditText mPatientMobileEt;
    private EditText mCaseNumberEt;
    private EditText mDiagnosisReasonEt;
    private ExpandableLayout mWarningMsgExpandableLayout;
    private TextView mWarningMsgTv;

    private ArrayAdapter mPatientNameSearchAdapter;
    private ListPopupWindow mListPopupWindow;
    /**
     * Kept in the same order as the adapter's display strings, so a popup click position indexes
     * straight into this list to get the chosen Patient.
     */
    private List<Patient> mPopupSearchedPatients = new ArrayList<>();

    /**
     * Built lazily on first show and reused; onDestroy dismisses and releases each one if it is
     * still showing.
     */
    private QMUITipDialog mNewPatientCreatingDialog;
    private QMUITipDialog mPatientUpdatingDialog;

    @Override
    protected CreateCasePresenter initPresenter() {
        return new CreateCasePresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_case);
        registerPermissionManager();
        initView();
        initListener();
        initData();
    }

    public void initView() {
        mWarningMsgExpandableLayout = findViewById(R.id.expandable_layout);
        mWarningMsgTv = findViewById(R.id.tv_warning_msg);
        mPatientNameEt = findViewById(R.id.et_patient_name);
        mPatientIdentityNumberEt = findViewById(R.id.et_patient_identity_number);
        mPatientBirthdayTv = findViewById(R.id.tv_patient_birthday);
        mPatientGanderTv = findViewById(R.id.tv_patient_gander);
        mPatientMobileEt = findViewById(R.id.et_patient_mobile);
        mCaseNumberEt = findViewById(R.id.et_case_number);
        mDiagnosisReasonEt = findViewById(R.id.et_diagnosis_reason);
    }

    public void initListener() {
        NormalTitleBar titleBar = findViewById(R.id.titleBar);
        titleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Name watcher: a marked name is unmarked without a search, a non-empty typed name starts
        // a fuzzy search and clears any warning, and an empty name closes the popup.
        mPatientNameEt.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String userName = s.toString().trim();
                if (userName.startsWith(TAG_FROM_CODE)) {
                    userName = userName.replace(TAG_FROM_CODE, "");
                    // The watcher is detached while the stripped text is written back, so this
                    // setText does not re-enter afterTextChanged; for example "from_code:Li"
                    // becomes "Li" with the cursor at the end and no search is started.
                    mPatientNameEt.removeTextChangedListener(this);
                    mPatientNameEt.setText(userName);
                    mPatientNameEt.addTextChangedListener(this);
                    mPatientNameEt.setSelection(mPatientNameEt.length());
                } else {
                    if (userName.length() > 0) {
                        toggleWarningMsg(null);
                        // 模糊查询
                        mPresenter.searchPatientByNameFuzzy(userName);
                    } else {
                        onSearchPatientOver(null);
                    }
                }
            }
        });
        // Acts only at exactly 18 characters: a valid number fills birthday and gender, and an
        // invalid number or a ParseException shows the ID error. Any other length clears whatever
        // warning is shown.
        mPatientIdentityNumberEt.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String identityNumber = s.toString().trim();
                if (identityNumber.length() == 18) {
                    try {
                        boolean isIdCard = IDCardUtils.isIDCard(identityNumber);
                        if (isIdCard) {
                            String birthday = IDCardUtils.getBirthday(identityNumber);
                            String sex = IDCardUtils.getSex(identityNumber);
                            mPatientBirthdayTv.setText(birthday);
                            mPatientGanderTv.setText(sex);
                        } else {
                            toggleWarningMsg("身份证号码有误");
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                        toggleWarningMsg("身份证号码有误");
                    }
                } else {
                    toggleWarningMsg(null);
                }
            }
        });
        findViewById(R.id.rl_patient_birthday_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateSelectPopupWindow();
            }
        });
        findViewById(R.id.rl_patient_gander_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGanderChooseDialog();
            }
        });
        // Create button: the checks run in a fixed order, and the first failing check shows its
        // message and stops, so only one warning is shown at a time. Case number and diagnosis
        // reason are not checked and may be passed on empty.
        findViewById(R.id.tv_btn_create).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String patientName = mPatientNameEt.getText().toString().trim();
                String patientIdentityNumber = mPatientIdentityNumberEt.getText().toString().trim();
                String patientBirthday = mPatientBirthdayTv.getText().toString().trim();
                String patientGanderStr = mPatientGanderTv.getText().toString().trim();
                String patientMobile = mPatientMobileEt.getText().toString().trim();

                if (TextUtils.isEmpty(patientName)) {
                    toggleWarningMsg("姓名未填写");
                    return;
                }
                if (TextUtils.isEmpty(patientIdentityNumber)) {
                    toggleWarningMsg("身份证号未填写");
                    return;
                }

                try {
                    boolean isIdCard = IDCardUtils.isIDCard(patientIdentityNumber);
                    if (!isIdCard) {
                        toggleWarningMsg("身份证号有误");
                        return;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                    toggleWarningMsg("身份证号有误");
                    return;
                }

                if (TextUtils.isEmpty(patientBirthday)) {
                    toggleWarningMsg("出生年月未选择");
                    return;
                }
                if (TextUtils.isEmpty(patientGanderStr)) {
                    toggleWarningMsg("性别未选择");
                    return;
                }
                // Gender code: the label "男" gives 1 and any other non-empty label gives 0. This
                // matches the 1 → "男" mapping used when fields are filled from a Patient.
                int patientGander = 1;
                if (!TextUtils.isEmpty(patientGanderStr)) {
                    if (patientGanderStr.equals("男")) {
                        patientGander = 1;
                    } else {
                        patientGander = 0;
                    }
                }
                // The mobile number is optional; it is checked only when something was typed.
                if (!TextUtils.isEmpty(patientMobile)) {
                    boolean isMobileNumber = CommonUtil.isMobileNumber(patientMobile);
                    if (!isMobileNumber) {
                        toggleWarningMsg("手机号码有误");
                        return;
                    }
                }

                String caseNumber = mCaseNumberEt.getText().toString().trim();
                String diagnosisReason = mDiagnosisReasonEt.getText().toString().trim();

                Patient newPatient = new Patient(patientName, patientGander, patientBirthday, patientIdentityNumber,
                        patientMobile);

                // The presenter takes over from here. It may call back onSamePatientExist,
                // onCreateCaseSuccess or onCreateCaseFailed.
                mPresenter.createNewPatient(newPatient, caseNumber, diagnosisReason);
            }
        });
        findViewById(R.id.iv_btn_case_number_scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The scanner starts only once camera permission is granted. On denial the base
                // handling runs first and then a toast is shown.
                requestPermissions(new OnRequestPermissionListener() {
                    @Override
                    public boolean onGrantedPermission() {
                        startActivityForResult(new Intent(CreateCaseActivity.this, ScanQRCodeActivity.class),
                                REQUEST_CODE_SCAN_QR_CODE);
                        return false;
                    }

                    @Override
                    public void onDeniedPermission(Context context, String deniedNotify) {
                        super.onDeniedPermission(context, deniedNotify);
                        ToastUtil.showToast("未授予相机使用权限");
                    }
                }, getString(R.string.no_camera_permission), Manifest.permission.CAMERA);
            }
        });
    }

    @SuppressLint("SetTextI18n")
    public void initData() {
        // A Patient passed in the intent under its class's simple name prefills the form and locks
        // name, identity number, birthday and gender; mobile stays editable.
        Parcelable parcelableExtra = getIntent().getParcelableExtra(Patient.class.getSimpleName());
        if (parcelableExtra != null && parcelableExtra instanceof Patient) {
            Patient patient = (Patient) parcelableExtra;
            // The marker prefix makes the name watcher strip it and skip the fuzzy search.
            mPatientNameEt.setText(TAG_FROM_CODE + patient.getName());
            mPatientNameEt.setSelection(mPatientNameEt.length());
            mPatientNameEt.setEnabled(false);
            // Setting the identity number also fires its watcher, which may fill birthday and
            // gender derived from the number. The next lines then overwrite them with the stored
            // Patient values, so the stored values win.
            mPatientIdentityNumberEt.setText(patient.getIdentityNumber());
            mPatientIdentityNumberEt.setSelection(mPatientIdentityNumberEt.length());
            mPatientIdentityNumberEt.setEnabled(false);
            mPatientBirthdayTv.setText(patient.getBirthDay());
            // Making the rows unclickable and hiding their chevrons stops the date picker and
            // gender menu from changing a locked patient.
            findViewById(R.id.rl_patient_birthday_item).setClickable(false);
            findViewById(R.id.iv_patient_birthday_chevron).setVisibility(View.INVISIBLE);
            mPatientGanderTv.setText(patient.getGender() == 1 ? "男" : "女");
            findViewById(R.id.rl_patient_gander_item).setClickable(false);
            findViewById(R.id.iv_patient_gander_chevron).setVisibility(View.INVISIBLE);
            String mobile = OptUtil.optString(patient.getMobile());
            mPatientMobileEt.setText(mobile);
            mPatientMobileEt.setSelection(mPatientMobileEt.length());
        }
    }

    private void showDateSelectPopupWindow() {
        hideKeyboard();
        // The picked date's description goes straight into the birthday field. The year range runs
        // from 1960 to the current year, read when the picker is built.
        new DatePickerPopWin.Builder(this, new DatePickerPopWin.OnDatePickedListener() {
            @Override
            public void onDatePickCompleted(int year, int month, int day, String dateDesc) {
                mPatientBirthdayTv.setText(dateDesc);
                toggleWarningMsg(null);
            }
        }).minYear(1960) // 最小年份
                .maxYear(Calendar
                        .getInstance()
                        .get(Calendar.YEAR))
                .build()
                .showPopWin(this);
    }

    /**
     * Menu with the two gender labels. Either choice writes its label, clears the warning and
     * closes the menu; the labels must stay as the exact strings the create button compares
     * against.
     */
    private void showGanderChooseDialog() {
        new QMUIDialog.MenuDialogBuilder(this)
                .addItem("男", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mPatientGanderTv.setText("男");
                        toggleWarningMsg(null);
                        dialog.dismiss();
                    }
                })
                .addItem("女", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mPatientGanderTv.setText("女");
                        toggleWarningMsg(null);
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * A non-empty message expands the banner and shows the text. Null or empty collapses the
     * banner only when it is open, so repeated clears are harmless.
     */
    private void toggleWarningMsg(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            mWarningMsgExpandableLayout.expand();
            mWarningMsgTv.setText(msg);
        } else {
            if (mWarningMsgExpandableLayout.isExpanded()) {
                mWarningMsgExpandableLayout.collapse();
            }
        }
    }

    /**
     * Does nothing, so a call here has no visible effect; this screen shows progress through its
     * creating and updating tip dialogs.
     */
    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    /**
     * Fuzzy search result. Each match is shown as "name identityNumber". The adapter and popup are
     * built on first use and refilled afterwards, and a null or empty result only hides a popup
     * that is showing.
     */
    @Override
    public void onSearchPatientOver(List<Patient> result) {
        if (result != null && result.size() > 0) {
            ArrayList<String> patientSimpleInfo = new ArrayList<>();
            for (Patient patient : result) {
                patientSimpleInfo.add(patient.getName() + " " + patient.getIdentityNumber());
            }

            if (mPatientNameSearchAdapter == null) {
                mPatientNameSearchAdapter = new ArrayAdapter(this, R.layout.simple_list_item, patientSimpleInfo);
            } else {
                mPatientNameSearchAdapter.clear();
                mPatientNameSearchAdapter.addAll(patientSimpleInfo);
                mPatientNameSearchAdapter.notifyDataSetChanged();
            }
            // The popup is anchored to the name field, is 40dp wider than it, and is non-modal so
            // the user can keep typing while results are shown.
            if (mListPopupWindow == null) {
                mListPopupWindow = new ListPopupWindow(this);
                mListPopupWindow.setAdapter(mPatientNameSearchAdapter);
                mListPopupWindow.setAnchorView(mPatientNameEt);
                int dp40PixelSize = getResources().getDimensionPixelOffset(R.dimen.dp_40);
                mListPopupWindow.setWidth(mPatientNameEt.getWidth() + dp40PixelSize);
                mListPopupWindow.setModal(false);
            }
            mPopupSearchedPatients.clear();
            mPopupSearchedPatients.addAll(result);
            // The click listener is replaced on every result set but reads the shared
            // mPopupSearchedPatients list, so a click always maps to the latest results.
            mListPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @SuppressLint("SetTextI18n")
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    mListPopupWindow.dismiss();
                    Patient patient = mPopupSearchedPatients.get(position);
                    // The picked patient's name is written with the marker so the watcher strips
                    // it without another search. The identity watcher also fires, and the birthday
                    // and gender set just after override its derived values.
                    mPatientNameEt.setText(TAG_FROM_CODE + patient.getName());
                    mPatientIdentityNumberEt.setText(patient.getIdentityNumber());
                    mPatientIdentityNumberEt.setSelection(mPatientIdentityNumberEt.length());
                    mPatientBirthdayTv.setText(patient.getBirthDay());
                    mPatientGanderTv.setText(patient.getGender() == 1 ? "男" : "女");
                    mPatientMobileEt.setText(patient.getMobile());
                    mPatientMobileEt.setSelection(mPatientMobileEt.length());
                }
            });
            mListPopupWindow.show();
        } else {
            if (mListPopupWindow != null) {
                if (mListPopupWindow.isShowing()) {
                    mListPopupWindow.dismiss();
                }
            }
        }
    }

    /**
     * A failed search is treated like an empty result, so any open popup is closed.
     */
    @Override
    public void onSearchPatientFailed() {
        onSearchPatientOver(null);
    }

    @Override
    public void showCaseCreatingDialog() {
        if (mNewPatientCreatingDialog == null) {
            mNewPatientCreatingDialog = new QMUITipDialog.Builder(this)
                    .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING).setTipWord("创建中...")
                    .create(false);
        }
        mNewPatientCreatingDialog.show();
    }

    @Override
    public void hideCaseCreatingDialog() {
        if (mNewPatientCreatingDialog != null) {
            if (mNewPatientCreatingDialog.isShowing()) {
                mNewPatientCreatingDialog.dismiss();
            }
        }
    }

    @Override
    public void onSamePatientExist(final Patient newPatient, final Patient existPatient) {
        new QMUIDialog.MessageDialogBuilder(this)
                .setTitle("相同身份证号码的患者已存在")
                .setMessage("是否将已存在的\n" + existPatient.getName() + " "
                        + existPatient.getIdentityNumber() + "\n更改为\n" +
                        newPatient.getName() + " " + newPatient.getIdentityNumber())
                .addAction(0, "更改并新建病历", QMUIDialogAction.ACTION_PROP_NEGATIVE,
                        new QMUIDialogAction.ActionListener() {
                            @Override
                            public void onClick(QMUIDialog dialog, int index) {
                                dialog.dismiss();
                                // Case number and reason are read again at click time, so edits
                                // made while the dialog was open are used.
                                String caseNumber = mCaseNumberEt.getText().toString().trim();
                                String diagnosisReason = mDiagnosisReasonEt.getText().toString().trim();
                                // Giving the new data the existing patient's id makes the update
                                // target that record instead of adding another; it keeps the
                                // record's creation time.
                                newPatient.setId(existPatient.getId());
                                newPatient.setCreateTime(existPatient.getCreateTime());
                                mPresenter.updateExistPatient(newPatient, caseNumber, diagnosisReason);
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

    @Override
    public void onCreateCaseSuccess(final CaseRecord caseRecord) {
        final QMUITipDialog dialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_SUCCESS)
                .setTipWord("创建病例成功")
                .create(false);
        dialog.show();
        // Posting through a view runs the delayed step on the UI thread. The result is set before
        // leaving so the caller receives RESULT_OK.
        mWarningMsgExpandableLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
                setResult(RESULT_OK);
                onBackPressed();
                Intent intent = new Intent(CreateCaseActivity.this, CaseDetailActivity.class);
                intent.putExtra(CaseHandlerActivity.EXTRA_DATA_CASE_RECORD, caseRecord);
                startActivity(intent);
            }
        }, 1500L);
    }

    @Override
    public void onCreateCaseFailed() {
        ToastUtil.showToast("新建病历失败");
    }

    @Override
    public void showPatientUpdatingDialog() {
        if (mPatientUpdatingDialog == null) {
            mPatientUpdatingDialog = new QMUITipDialog.Builder(this)
                    .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                    .setTipWord("更新患者并创建病历中...")
                    .create(false);
        }
        mPatientUpdatingDialog.show();
    }

    @Override
    public void hidePatientUpdatingDialog() {
        if (mPatientUpdatingDialog != null) {
            if (mPatientUpdatingDialog.isShowing()) {
                mPatientUpdatingDialog.dismiss();
            }
        }
    }

    @Override
    public void onUpdatePatientFailed() {
        ToastUtil.showToast("更新患者信息失败");
    }

    /**
     * Handles only the scan request and only when an intent comes back. A result is accepted only
     * if it is non-empty, at most 15 characters and all digits: "12345" fills the case number,
     * while "AB12" or a 16-digit code shows the "not scanned" toast.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (null != intent) {
            switch (requestCode) {
                case REQUEST_CODE_SCAN_QR_CODE:
                    Bundle bundle = intent.getExtras();
                    if (bundle != null) {
                        String resultStr = bundle.getString(CodeUtils.RESULT_STRING);
                        if (!TextUtils.isEmpty(resultStr)) {
                            if (resultStr.length() <= 15 && resultStr.matches("^\\d+$")) {
                                mCaseNumberEt.setText(resultStr);
                                mCaseNumberEt.setSelection(mCaseNumberEt.length());
                            } else {
                                ToastUtil.showToast("未扫描出病历编号");
                            }
                        } else {
                            ToastUtil.showToast("未扫描出病历编号");
                        }
                    } else {
                        ToastUtil.showToast("未扫描出病历编号");
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Dismisses whichever progress dialog is still showing so it does not outlive the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mNewPatientCreatingDialog != null) {
            if (mNewPatientCreatingDialog.isShowing()) {
                mNewPatientCreatingDialog.dismiss();
                mNewPatientCreatingDialog.cancel();
                mNewPatientCreatingDialog = null;
            }
        }
        if (mPatientUpdatingDialog != null) {
            if (mPatientUpdatingDialog.isShowing()) {
                mPatientUpdatingDialog.dismiss();
                mPatientUpdatingDialog.cancel();
                mPatientUpdatingDialog = null;
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.slide_out_bottom);
    }
}
