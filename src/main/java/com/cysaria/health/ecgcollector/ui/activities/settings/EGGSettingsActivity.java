/*
 * Edits ECG acquisition settings on a working copy of the app-wide SettingsBean and commits that
 * copy only when the user saves. initData copies each field from App into mSettingsBean and sets
 * the switches, and only then does setupEvents attach listeners. After that, the study switches,
 * the HUMHz switch and the bottom sheets write into the copy, and the list items show the chosen
 * values. Saving sets the device type from the debug flag, hands the copy to App and persists it
 * through AppSettingsSPUtil. Backing out compares the copy with App's settings and offers a
 * save-or-discard dialog when a compared field differs. A double-tap on the title toggles a debug
 * mode that hides the content, but only when Constants.BASE_IP equals one fixed address.
 */
package com.cysaria.health.ecgcollector.ui.activities.settings;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.mixiaoxiao.smoothcompoundbutton.SmoothCompoundButton;
import com.mixiaoxiao.smoothcompoundbutton.SmoothSwitch;
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;
import com.cysaria.health.common.listeners.OnDoubleClickListener;
import com.cysaria.health.common.mvp.BasePresenter;
import com.cysaria.health.common.ui.activities.BaseActivity;
import com.cysaria.health.common.utils.Constants;
import com.cysaria.health.common.utils.ToastUtil;
import com.cysaria.health.common.widget.bar.NormalTitleBar;
import com.cysaria.health.ecgcollector.R;
import com.cysaria.health.ecgcollector.app.App;
import com.cysaria.health.ecgcollector.entity.SettingsBean;
import com.cysaria.health.ecgcollector.helper.DeviceType;
import com.cysaria.health.ecgcollector.utils.AppSettingsSPUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own SmoothCompoundButton listener, so one onCheckedChanged serves all seven
 * study switches, which it tells apart by view id.
 */
public class EGGSettingsActivity extends BaseActivity implements SmoothCompoundButton.OnCheckedChangeListener {

    private SmoothSwitch mQTDSC;
    private SmoothSwitch mFCGSC;
    private SmoothSwitch mHFSC;
    private SmoothSwitch mUserPacemakerSC;
    private SmoothSwitch mHRVSC;
    private SmoothSwitch mTVCGSC;
    private SmoothSwitch mVLPSC;
    private QMUIGroupListView mGroupListView;
    /**
     * These item references let the sheet callbacks update the right-hand detail text; each
     * rebuild in setupFunctionListView replaces them.
     */
    private QMUICommonListItemView mGainItem;
    private QMUICommonListItemView mWaveSpeedItem;
    private QMUICommonListItemView mLowPassHzItem;
    private QMUICommonListItemView mEMGHzItem;
    /**
     * Working copy that every control edits. App's settings stay as they were until saveSettings,
     * so checkIsNeedWarningExit can compare against them.
     */
    private SettingsBean mSettingsBean;
    /**
     * Built on the first back press that finds changes, then reused for later ones.
     */
    private QMUIDialog mExitNoSaveWarningDialog;
    private View mHQXYLayout;
    // 是否为调试模式（设备类型为测试类型）
    private boolean isDebugMode = false;

    @Override
    protected BasePresenter initPresenter() {
        // This screen has no presenter; its logic lives in the activity itself.
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_egg);
        // Order matters: initData needs the views found by initViews, and setupEvents comes last
        // so the initial setChecked calls in initData happen before any switch listener is
        // attached.
        initViews();
        initData();
        setupEvents();
    }

    protected void initViews() {
        NormalTitleBar titleBar = findViewById(R.id.titleBar);
        titleBar.getRightTv().setTextColor(getResources().getColor(R.color.orange_main));
        mGroupListView = findViewById(R.id.groupListView);
        mHQXYLayout = findViewById(R.id.layout_hqyx);
        mQTDSC = findViewById(R.id.switch_qtd);
        mFCGSC = findViewById(R.id.switch_fcg);
        mHFSC = findViewById(R.id.switch_hf);
        mUserPacemakerSC = findViewById(R.id.switch_user_pacemaker);
        mHRVSC = findViewById(R.id.switch_hrv);
        mTVCGSC = findViewById(R.id.switch_tvcg);
        mVLPSC = findViewById(R.id.switch_vlp);
    }

    private void initData() {
        SettingsBean appSettings = App.getInstance().getAppSettings();

        // A fresh bean is filled field by field instead of editing App's instance, so edits here
        // leave App's settings unchanged until saveSettings and can be compared against them on
        // exit.
        mSettingsBean = new SettingsBean();
        mSettingsBean.setDeviceType(appSettings.getDeviceType());
        mSettingsBean.setStudyQTD(appSettings.isStudyQTD());
        mSettingsBean.setStudyFCG(appSettings.isStudyFCG());
        mSettingsBean.setStudyHF(appSettings.isStudyHF());
        mSettingsBean.setStudyUserPacemaker(appSettings.isStudyUserPacemaker());
        mSettingsBean.setStudyHRV(appSettings.isStudyHRV());
        mSettingsBean.setStudyTVCG(appSettings.isStudyTVCG());
        mSettingsBean.setStudyVLP(appSettings.isStudyVLP());
        mSettingsBean.setHUMHz(appSettings.getHUMHz());
        mSettingsBean.setGain(appSettings.getGain());
        mSettingsBean.setWaveSpeed(appSettings.getWaveSpeed());
        mSettingsBean.setLowPassHz(appSettings.getLowPassHz());
        mSettingsBean.setEMGHz(appSettings.getEMGHz());
        mSettingsBean.setColTimeNormal(appSettings.getColTimeNormal());
        mSettingsBean.setColTimeHRV(appSettings.getColTimeHRV());
        mSettingsBean.setColTimeVCG(appSettings.getColTimeVCG());

        /*
         不是测试服务器地址时，若app为test类型，则强制将该app视为h类型。
         此时，只更新显示，但是App.getInstance().getAppSettings()并不更新。
         */
        if (!Constants.BASE_IP.equals("http://192.168.0.84")) {
            if (mSettingsBean.getDeviceType() == DeviceType.TYPE_TEST) {
                mSettingsBean.setDeviceType(DeviceType.TYPE_HQXY);
            }
        }

        // No listeners are attached yet, so these calls only set what the switches show;
        // mSettingsBean already holds the same values.
        mQTDSC.setChecked(mSettingsBean.isStudyQTD());
        mFCGSC.setChecked(mSettingsBean.isStudyFCG());
        mHFSC.setChecked(mSettingsBean.isStudyHF());
        mUserPacemakerSC.setChecked(mSettingsBean.isStudyUserPacemaker());
        mHRVSC.setChecked(mSettingsBean.isStudyHRV());
        mTVCGSC.setChecked(mSettingsBean.isStudyTVCG());
        mVLPSC.setChecked(mSettingsBean.isStudyVLP());

        // Worked case: a test-type device keeps TYPE_TEST only when BASE_IP matches the fixed
        // address, because the block above turns it into TYPE_HQXY otherwise. Only then is the
        // debug branch reached.
        DeviceType deviceType = mSettingsBean.getDeviceType();
        switch (deviceType) {
            case TYPE_TEST:
                // The debug branch colors the title orange and hides the content. The function
                // list is not built here, so leaving debug mode later has to build it.
                isDebugMode = true;
                ((NormalTitleBar)findViewById(R.id.titleBar)).getTitleTv().setTextColor(getResources().getColor(R.color.orange_main));
                findViewById(R.id.ll_content).setVisibility(View.GONE);
                break;
            case TYPE_HQXY:
                isDebugMode = false;
                setupFunctionListView();
                break;
            // Any other device type leaves isDebugMode false and builds no list, so a later save
            // records TYPE_HQXY.
            default:
                break;
        }
    }

    /**
     * 恢复默认设置
     */
    private void restoreDefault() {
        // Only the switch states are reset in this method; the study flags in mSettingsBean are
        // not set directly here.
        mQTDSC.setChecked(false);
        mFCGSC.setChecked(false);
        mHFSC.setChecked(false);
        mUserPacemakerSC.setChecked(false);
        mHRVSC.setChecked(false);
        mTVCGSC.setChecked(false);
        mVLPSC.setChecked(false);
        // HUMHz 0 leaves the HUMHz switch off when it is redrawn. Device type and debug mode are
        // not reset.
        mSettingsBean.setHUMHz(0);
        mSettingsBean.setGain(10);
        mSettingsBean.setWaveSpeed(25f);
        mSettingsBean.setLowPassHz(100);
        mSettingsBean.setEMGHz(35);
        mSettingsBean.setColTimeNormal(10);
        mSettingsBean.setColTimeHRV(1);
        mSettingsBean.setColTimeVCG(1);
        // The rebuild is needed because the detail texts and the HUMHz switch read mSettingsBean
        // only when they are built, so the defaults set above would not show otherwise.
        setupFunctionListView();
        ToastUtil.showToast("恢复默认设置完成");
    }

    private void setupEvents() {
        NormalTitleBar titleBar = findViewById(R.id.titleBar);

        // The right-hand title action saves and closes without the unsaved-changes check.
        titleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSettings();
            }
        });

        // The left-hand title action goes through the overridden onBackPressed, so unsaved edits
        // still raise the dialog.
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // 默认值按钮
        findViewById(R.id.btn_restore_default).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                restoreDefault();
            }
        });

        // 调试(双击)
        titleBar.getTitleTv().setOnTouchListener(new OnDoubleClickListener(new OnDoubleClickListener.DoubleClickCallback() {
            @Override
            public void onDoubleClick() {
                // Double-tap does nothing unless BASE_IP equals the same fixed address that
                // initData checks before converting test-type devices.
                if (Constants.BASE_IP.equals("http://192.168.0.84")) {
                    // A second double-click leaves debug mode: the title turns black again and the
                    // content is shown, with the function list built.
                    if (isDebugMode) {
                        isDebugMode = false;
                        ((NormalTitleBar)findViewById(R.id.titleBar)).getTitleTv().setTextColor(Color.BLACK);
                        setupFunctionListView();
                        findViewById(R.id.ll_content).setVisibility(View.VISIBLE);
                        return;
                    }
                    // Entering debug mode hides the content. While the flag is set, saveSettings
                    // records TYPE_TEST as the device type.
                    isDebugMode = true;
                    ((NormalTitleBar)findViewById(R.id.titleBar)).getTitleTv().setTextColor(getResources().getColor(R.color.orange_main));
                    findViewById(R.id.ll_content).setVisibility(View.GONE);
                }
            }
        }));

        // 功能开关(研究)
        mQTDSC.setOnCheckedChangeListener(this);
        mFCGSC.setOnCheckedChangeListener(this);
        mHFSC.setOnCheckedChangeListener(this);
        mUserPacemakerSC.setOnCheckedChangeListener(this);
        mHRVSC.setOnCheckedChangeListener(this);
        mTVCGSC.setOnCheckedChangeListener(this);
        mVLPSC.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(SmoothCompoundButton compoundButton, boolean checked) {
        // Each matching id writes the new state into its study flag in mSettingsBean; an id not
        // listed is ignored.
        switch (compoundButton.getId()) {
            case R.id.switch_qtd:
                mSettingsBean.setStudyQTD(checked);
                break;
            case R.id.switch_fcg:
                mSettingsBean.setStudyFCG(checked);
                break;
            case R.id.switch_hf:
                mSettingsBean.setStudyHF(checked);
                break;
            case R.id.switch_user_pacemaker:
                mSettingsBean.setStudyUserPacemaker(checked);
                break;
            case R.id.switch_hrv:
                mSettingsBean.setStudyHRV(checked);
                break;
            case R.id.switch_tvcg:
                mSettingsBean.setStudyTVCG(checked);
                break;
            case R.id.switch_vlp:
                mSettingsBean.setStudyVLP(checked);
                break;
        }
    }

    /**
     * 设置功能列表的界面
     */
    private void setupFunctionListView() {
        // Clearing first lets this method run again, from restoreDefault or when leaving debug
        // mode, without stacking duplicate sections.
        mGroupListView.removeAllViews();
        QMUIGroupListView.Section section = QMUIGroupListView.newSection(this);

        // Indices go 0 gain, 1 wave speed, 2 low pass, 3 EMG. They must match the cases in
        // showSelectSheet, so reordering the calls below means changing that switch too.
        int index = 0;

        // The HUMHz row is added first and takes no index, because it is toggled by its own switch
        // rather than opening a sheet.
        setupHUMHzItem(section);

        // 增益
        String gain = mSettingsBean.getGain() + "mm/mV";
        // Gain is shown with its unit; for example 10 becomes "10mm/mV".
        mGainItem = setupFunctionItem(section, "增益", gain, index ++);

        // 波速
        String waveSpeed = String.valueOf(mSettingsBean.getWaveSpeed());
        // String.valueOf on a float always yields a decimal part, so whole values are trimmed. For
        // example 25.0f gives "25.0", then "25", then "25mm/s", while 12.5f stays "12.5mm/s".
        if (waveSpeed.endsWith(".0")) waveSpeed = waveSpeed.substring(0, waveSpeed.length() - 2);
        waveSpeed = waveSpeed + "mm/s";
        mWaveSpeedItem = setupFunctionItem(section, "波速", waveSpeed, index ++);

        // 低通滤波
        String lowPassHz = mSettingsBean.getLowPassHz() + "Hz";
        mLowPassHzItem = setupFunctionItem(section, "低通滤波", lowPassHz, index ++);

        // 肌电滤波
        String EMGHz = mSettingsBean.getEMGHz() + "Hz";
        mEMGHzItem = setupFunctionItem(section, "肌电滤波", EMGHz, index ++);

        section.addTo(mGroupListView);
    }

    /**
     * 根据点击的位置，显示BottomSheet
     */
    private void showSelectSheet(int index) {
        // Maps the index from setupFunctionItem to its sheet; an index with no case opens nothing.
        switch (index) {
            case 0:
                showGainSheet();
                break;
            case 1:
                showWaveSpeedSheet();
                break;
            case 2:
                showLowPassHzSheet();
                break;
            case  3:
                showEMGHzSheet();
                break;
            case 4:
                showTimeNormalSheet();
                break;
            case 5:
                showTimeHRVSheet();
                break;
            case 6:
                showTimeVCGSheet();
                break;
        }
    }

    /**
     * Each label is built from the same list that supplies the value, so a tapped position picks
     * the matching number; for example the second item, "20s", stores 20. Only mSettingsBean
     * changes here.
     */
    private void showTimeNormalSheet() {
        final List<Integer> list = new ArrayList<>();
        list.add(10);
        list.add(20);
        list.add(30);
        QMUIBottomSheet.BottomListSheetBuilder bottomListSheetBuilder = new QMUIBottomSheet.BottomListSheetBuilder(this);
        bottomListSheetBuilder
                .addItem(String.valueOf(list.get(0)) + "s")
                .addItem(String.valueOf(list.get(1)) + "s")
                .addItem(String.valueOf(list.get(2)) + "s")
                .setOnSheetItemClickListener(new QMUIBottomSheet.BottomListSheetBuilder.OnSheetItemClickListener() {
                    @Override
                    public void onClick(QMUIBottomSheet dialog, View itemView, int position, String tag) {
                        dialog.dismiss();
                        mSettingsBean.setColTimeNormal(list.get(position));
                    }
                })
                .build().show();
    }

    /**
     * Same scheme in minutes: position 2, shown as "3min", stores 3.
     */
    private void showTimeHRVSheet() {
        final List<Integer> list = new ArrayList<>();
        list.add(1);
        list.add(2);
        list.add(3);
        QMUIBottomSheet.BottomListSheetBuilder bottomListSheetBuilder = new QMUIBottomSheet.BottomListSheetBuilder(this);
        bottomListSheetBuilder
                .addItem(String.valueOf(list.get(0)) + "min")
                .addItem(String.valueOf(list.get(1)) + "min")
                .addItem(String.valueOf(list.get(2)) + "min")
                .setOnSheetItemClickListener(new QMUIBottomSheet.BottomListSheetBuilder.OnSheetItemClickListener() {
                    @Override
                    public void onClick(QMUIBottomSheet dialog, View itemView, int position, String tag) {
                        dialog.dismiss();
                        mSettingsBean.setColTimeHRV(list.get(position));
                    }
                })
                .build().show();
    }

    /**
     * Five choices from 1 to 5 minutes; position 0 stores 1.
     */
    private void showTimeVCGSheet() {
        final List<Integer> list = new ArrayList<>();
        list.add(1);
        list.add(2);
        list.add(3);
        list.add(4);
        list.add(5);
        QMUIBottomSheet.BottomListSheetBuilder bottomListSheetBuilder = new QMUIBottomSheet.BottomListSheetBuilder(this);
        bottomListSheetBuilder
                .addItem(String.valueOf(list.get(0)) + "min")
                .addItem(String.valueOf(list.get(1)) + "min")
                .addItem(String.valueOf(list.get(2)) + "min")
                .addItem(String.valueOf(list.get(3)) + "min")
                .addItem(String.valueOf(list.get(4)) + "min")
                .setOnSheetItemClickListener(new QMUIBottomSheet.BottomListSheetBuilder.OnSheetItemClickListener() {
                    @Override
                    public void onClick(QMUIBottomSheet dialog, View itemView, int position, String tag) {
                        dialog.dismiss();
                        mSettingsBean.setColTimeVCG(list.get(position));
                    }
                })
                .build().show();
    }

    /**
     * 显示设置增益的BottomSheet
     */
    private void showGainSheet() {
        // Position 0 stores 5 and any other position stores 10, and the detail text is set to
        // match.
        QMUIBottomSheet.BottomListSheetBuilder bottomListSheetBuilder = new QMUIBottomSheet.BottomListSheetBuilder(this);
        bottomListSheetBuilder
                .addItem("5mm/mV")
                .addItem("10mm/mV")
                .setOnSheetItemClickListener(new QMUIBottomSheet.BottomListSheetBuilder.OnSheetItemClickListener() {
                    @Override
                    public void onClick(QMUIBottomSheet dialog, View itemView, int position, String tag) {
                        dialog.dismiss();
                        mSettingsBean.setGain(position == 0 ? 5 : 10);
                        mGainItem.setDetailText(position == 0 ? "5mm/mV" : "10mm/mV");
                    }
                })
                .build().show();
    }

    /**
     * 显示设置波速的BottomSheet
     */
    private void showWaveSpeedSheet() {
        // Position 0 stores 12.5f, 1 stores 25.0f and any other stores 50.0f. The literal texts
        // follow the trimmed format used in setupFunctionListView, so a later rebuild shows the
        // same string.
        QMUIBottomSheet.BottomListSheetBuilder bottomListSheetBuilder = new QMUIBottomSheet.BottomListSheetBuilder(this);
        bottomListSheetBuilder
                .addItem("12.5mm/s")
                .addItem("25mm/s")
                .addItem("50mm/s")
                .setOnSheetItemClickListener(new QMUIBottomSheet.BottomListSheetBuilder.OnSheetItemClickListener() {
                    @Override
                    public void onClick(QMUIBottomSheet dialog, View itemView, int position, String tag) {
                        dialog.dismiss();
                        mSettingsBean.setWaveSpeed((position == 0) ?
                                12.5f :
                                (position == 1 ? 25.0f : 50.0f));
                        mWaveSpeedItem.setDetailText((position == 0) ?
                                "12.5mm/s" :
                                (position == 1 ? "25mm/s" : "50mm/s"));
                    }
                })
                .build().show();
    }

    /**
     * 显示设置低通滤波的BottomSheet
     */
    private void showLowPassHzSheet() {
        // Labels and values come from one list, so for example position 3 stores 165 and shows
        // "165Hz".
        final List<Integer> list = new ArrayList<>();
        list.add(75);
        list.add(90);
        list.add(100);
        list.add(165);
        QMUIBottomSheet.BottomListSheetBuilder bottomListSheetBuilder = new QMUIBottomSheet.BottomListSheetBuilder(this);
        bottomListSheetBuilder
                .addItem(String.valueOf(list.get(0)) + "Hz")
                .addItem(String.valueOf(list.get(1)) + "Hz")
                .addItem(String.valueOf(list.get(2)) + "Hz")
                .addItem(String.valueOf(list.get(3)) + "Hz")
                .setOnSheetItemClickListener(new QMUIBottomSheet.BottomListSheetBuilder.OnSheetItemClickListener() {
                    @Override
                    public void onClick(QMUIBottomSheet dialog, View itemView, int position, String tag) {
                        dialog.dismiss();
                        mSettingsBean.setLowPassHz(list.get(position));
                        mLowPassHzItem.setDetailText(String.valueOf(list.get(position)) + "Hz");
                    }
                })
                .build().show();
    }

    /**
     * 显示设置肌电滤波的BottomSheet
     */
    private void showEMGHzSheet() {
        // Same list scheme with 25, 35 and 45 Hz; position 1 stores 35.
        final List<Integer> list = new ArrayList<>();
        list.add(25);
        list.add(35);
        list.add(45);
        QMUIBottomSheet.BottomListSheetBuilder bottomListSheetBuilder = new QMUIBottomSheet.BottomListSheetBuilder(this);
        bottomListSheetBuilder
                .addItem(String.valueOf(list.get(0)) + "Hz")
                .addItem(String.valueOf(list.get(1)) + "Hz")
                .addItem(String.valueOf(list.get(2)) + "Hz")
                .setOnSheetItemClickListener(new QMUIBottomSheet.BottomListSheetBuilder.OnSheetItemClickListener() {
                    @Override
                    public void onClick(QMUIBottomSheet dialog, View itemView, int position, String tag) {
                        dialog.dismiss();
                        mSettingsBean.setEMGHz(list.get(position));
                        mEMGHzItem.setDetailText(String.valueOf(list.get(position)) + "Hz");
                    }
                })
                .build().show();
    }

    // 设置工频滤波的Item
    private void setupHUMHzItem(QMUIGroupListView.Section section) {
        // The custom accessory type lets the row hold the switch added below instead of a chevron
        // or detail text.
        QMUICommonListItemView item = mGroupListView.createItemView("工频滤波");
        item.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CUSTOM);

        // The view is inflated without a parent, so its size is set explicitly from the dp_36 and
        // dp_24 dimensions.
        SmoothSwitch smoothSwitch = (SmoothSwitch)LayoutInflater.from(this).inflate(R.layout.item_smooth_switch, null);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                getResources().getDimensionPixelOffset(R.dimen.dp_36),
                getResources().getDimensionPixelOffset(R.dimen.dp_24));
        smoothSwitch.setLayoutParams(layoutParams);
        smoothSwitch.setClickable(true);

        item.addAccessoryCustomView(smoothSwitch);
        // The switch is on whenever HUMHz is non-zero, for example 50. It is set before the
        // listener below is attached, so this call does not write back to the bean.
        smoothSwitch.setChecked(mSettingsBean.getHUMHz() != 0);

        smoothSwitch.setOnCheckedChangeListener(new SmoothCompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SmoothCompoundButton smoothCompoundButton, boolean checked) {
                // On stores 50 and off stores 0, so any other non-zero loaded value is replaced
                // once the switch is turned off and on again.
                mSettingsBean.setHUMHz(checked ? 50 : 0);
            }
        });

        // A null listener means tapping the row itself does nothing; only the switch changes the
        // value.
        section.addItemView(item, null);
    }

    /**
     * 各个功能的列表item
     * @param text       item显示的文字
     * @param detailText item右侧显示的文字
     * @param index      item的位置（用于显示对应的BottomSheet）
     */
    private QMUICommonListItemView setupFunctionItem(QMUIGroupListView.Section section, String text, String detailText, int index) {
        // The click listener captures index, so each row opens the sheet chosen for its position
        // in showSelectSheet. The item is returned so the caller can update its detail text later.
        QMUICommonListItemView item = mGroupListView.createItemView(text);
        item.setDetailText(detailText);
        item.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);

        section.addItemView(item, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSelectSheet(index);
            }
        });

        return item;
    }

    private void saveSettings() {
        AppSettingsSPUtil appSettingsSPUtil = new AppSettingsSPUtil(this);
        // The device type is taken from the debug flag at save time rather than from the loaded
        // value.
        mSettingsBean.setDeviceType(isDebugMode ? DeviceType.TYPE_TEST : DeviceType.TYPE_HQXY);
        // After this call App holds mSettingsBean itself, so a later checkIsNeedWarningExit in
        // this activity compares the bean with itself and finds no difference.
        App.getInstance().setAppSettings(mSettingsBean);
        appSettingsSPUtil.saveAllValue(mSettingsBean);
        ToastUtil.showToast("保存完成");
        // Calling the superclass skips the overridden onBackPressed and its unsaved-changes check.
        super.onBackPressed();
    }

    private boolean checkIsNeedWarningExit() {
        // Compares the working copy with App's current settings field by field; any single
        // difference returns true and brings up the dialog.
        SettingsBean oldSettingsBean = App.getInstance().getAppSettings();
        return mSettingsBean.isStudyQTD() != oldSettingsBean.isStudyQTD()
                || mSettingsBean.isStudyFCG() != oldSettingsBean.isStudyFCG()
                || mSettingsBean.isStudyHF() != oldSettingsBean.isStudyHF()
                || mSettingsBean.isStudyUserPacemaker() != oldSettingsBean.isStudyUserPacemaker()
                || mSettingsBean.isStudyHRV() != oldSettingsBean.isStudyHRV()
                || mSettingsBean.isStudyTVCG() != oldSettingsBean.isStudyTVCG()
                || mSettingsBean.isStudyVLP() != oldSettingsBean.isStudyVLP()
                || mSettingsBean.getHUMHz() != oldSettingsBean.getHUMHz()
                || mSettingsBean.getGain() != oldSettingsBean.getGain()
                || mSettingsBean.getWaveSpeed() != oldSettingsBean.getWaveSpeed()
                || mSettingsBean.getLowPassHz() != oldSettingsBean.getLowPassHz()
                || mSettingsBean.getEMGHz() != oldSettingsBean.getEMGHz()
                || mSettingsBean.getColTimeNormal() != oldSettingsBean.getColTimeNormal()
                || mSettingsBean.getColTimeHRV() != oldSettingsBean.getColTimeHRV()
                || mSettingsBean.getColTimeVCG() != oldSettingsBean.getColTimeVCG();
    }

    private void showExitNoSaveWarningDialog() {
        // Created once and cached, so repeated back presses reuse the same dialog.
        if (mExitNoSaveWarningDialog == null) {
            // Message and title use the same text and differ only in their color spans.
            SpannableString message = new SpannableString("保存然后退出");
            ForegroundColorSpan blackColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.tv_black));
            message.setSpan(blackColorSpan, 0, message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            SpannableString title = new SpannableString("保存然后退出");
            ForegroundColorSpan orangeColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.orange_main));
            title.setSpan(orangeColorSpan, 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            SpannableString exitNoSave = new SpannableString("退出,不保存");
            ForegroundColorSpan grayColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.tv_gray_hint));
            exitNoSave.setSpan(grayColorSpan, 0, exitNoSave.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            mExitNoSaveWarningDialog = new QMUIDialog.MessageDialogBuilder(this)
                    .setMessage(message)
                    .addAction(exitNoSave, new QMUIDialogAction.ActionListener() {
                        @Override
                        public void onClick(QMUIDialog dialog, int index) {
                            dialog.dismiss();
                            // Discarding calls the superclass directly, because the overridden
                            // onBackPressed would find the changes again and reopen this dialog.
                            EGGSettingsActivity.super.onBackPressed();
                        }
                    })
                    .addAction(0, title, new QMUIDialogAction.ActionListener() {
                        @Override
                        public void onClick(QMUIDialog dialog, int index) {
                            dialog.dismiss();
                            saveSettings();
                        }
                    })
                    .create();
        }
        mExitNoSaveWarningDialog.show();
    }

    @Override
    public void onBackPressed() {
        // Both the system back key and the title bar's left action arrive here.
        boolean isNeedWarningExit = checkIsNeedWarningExit();
        if (isNeedWarningExit) {
            showExitNoSaveWarningDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // If the cached dialog is still showing when the activity is destroyed, it is closed and
        // the reference is dropped.
        if (mExitNoSaveWarningDialog != null && mExitNoSaveWarningDialog.isShowing()) {
            mExitNoSaveWarningDialog.dismiss();
            mExitNoSaveWarningDialog.cancel();
            mExitNoSaveWarningDialog = null;
        }
    }
}
