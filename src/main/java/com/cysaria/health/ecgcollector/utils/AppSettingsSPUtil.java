/*
 * Reads and writes the app's settings in the private SharedPreferences file "ecg_settings". The
 * key constants are shared by several methods: getAllSetting reads every setting with a fallback
 * default, saveAllValue writes them all from a SettingsBean, the two reset methods write fixed
 * defaults, and the single-value helpers write one key. Every write goes through getEditor and
 * ends with a synchronous commit. The defaults in getAllSetting are repeated in the reset methods,
 * so a changed default must be changed in both places.
 */
package com.cysaria.health.ecgcollector.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.cysaria.health.ecgcollector.entity.SettingsBean;
import com.cysaria.health.ecgcollector.helper.DeviceType;

public class AppSettingsSPUtil {
    private static final String SP_NAME_SETTING = "ecg_settings";

    // 设备
    public static final String DEVICE_TYPE = "DEVICE_TYPE";
    // 采集时间
    public static final String COLLECT_TIME_FOR_NORMAL = "COLLECT_TIME_FOR_NORMAL";
    public static final String COLLECT_TIME_FOR_HRV = "COLLECT_TIME_FOR_HRV";
    public static final String COLLECT_TIME_FOR_VCG = "COLLECT_TIME_FOR_VCG";
    // 自动上传下载
    public static final String AUTO_UPLOAD = "AUTO_UPLOAD";
    public static final String AUTO_DOWNLOAD = "AUTO_DOWNLOAD";
    // 最大存储
    public static final String SAVE_REPORT_COUNT = "SAVE_REPORT_COUNT";
    public static final String SAVE_DATA_COUNT = "SAVE_DATA_COUNT";
    // 检测项目
    public static final String StudyItem_ECG = "StudyItem_ECG";
    public static final String StudyItem_QTD = "StudyItem_QTD";
    public static final String StudyItem_FCG = "StudyItem_FCG";
    public static final String StudyItem_HF = "StudyItem_HF";
    public static final String StudyItem_HRV = "StudyItem_HRV";
    public static final String StudyItem_VCG = "StudyItem_VCG";
    public static final String StudyItem_TVCG = "StudyItem_TVCG";
    public static final String StudyItem_VLP = "StudyItem_VLP";
    // 是否使用起搏器
    public static final String UsePacemaker = "UsePacemaker";
    // 增益
    public static final String SP_GAIN = "SP_GAIN";
    // 走纸速度
    public static final String WAVE_SPEED = "WAVE_SPEED";
    // 低通滤波
    public static final String LOW_PASS_HZ = "LOW_PASS_HZ";
    // 肌电
    public static final String EMG_HZ = "EMG_HZ";
    // 工频
    public static final String HUM_HZ = "HUM_HZ";

    // 告示音
    public static final String CUE_TONE = "CUE_TONE";

    /**
     * Each instance opens its own handle in the constructor. The null checks in the other methods
     * cover the case where the handle was never obtained.
     */
    SharedPreferences mSharedPreferences = null;

    public AppSettingsSPUtil(Context context) {
        if (mSharedPreferences == null) {
            mSharedPreferences = context.getSharedPreferences(SP_NAME_SETTING, Context.MODE_PRIVATE);
        }
    }

    /**
     * Any key that was never written falls back to its default. On first use this gives normal
     * collection time 10, HRV 5, VCG 1, report and data counts 150, auto upload on, auto download
     * off, only the ECG study item on, gain 10, wave speed 25.0f, low pass 100, EMG 35 and HUM 0.
     * If the preferences are missing, the bean keeps its own field values.
     */
    public SettingsBean getAllSetting() {
        SettingsBean bean = new SettingsBean();
        if (mSharedPreferences != null) {
            // Device type is stored as the DeviceType ordinal, so reordering that enum changes
            // which device an existing saved value maps to.
            bean.setDeviceType(mSharedPreferences.getInt(DEVICE_TYPE, DeviceType.TYPE_HQXY.ordinal()));
            bean.setColTimeNormal(mSharedPreferences.getInt(COLLECT_TIME_FOR_NORMAL, 10));
            bean.setColTimeHRV(mSharedPreferences.getInt(COLLECT_TIME_FOR_HRV, 5));
            bean.setColTimeVCG(mSharedPreferences.getInt(COLLECT_TIME_FOR_VCG, 1));
            bean.setReportCount(mSharedPreferences.getInt(SAVE_REPORT_COUNT, 150));
            bean.setDataCount(mSharedPreferences.getInt(SAVE_DATA_COUNT, 150));
            bean.setAutoUpload(mSharedPreferences.getBoolean(AUTO_UPLOAD, true));
            bean.setAutoDownload(mSharedPreferences.getBoolean(AUTO_DOWNLOAD, false));
            bean.setStudyECG(mSharedPreferences.getBoolean(StudyItem_ECG, true));
            bean.setStudyQTD(mSharedPreferences.getBoolean(StudyItem_QTD, false));
            bean.setStudyFCG(mSharedPreferences.getBoolean(StudyItem_FCG, false));
            bean.setStudyHF(mSharedPreferences.getBoolean(StudyItem_HF, false));
            bean.setStudyHRV(mSharedPreferences.getBoolean(StudyItem_HRV, false));
            bean.setStudyVCG(mSharedPreferences.getBoolean(StudyItem_VCG, false));
            bean.setStudyTVCG(mSharedPreferences.getBoolean(StudyItem_TVCG, false));
            bean.setStudyVLP(mSharedPreferences.getBoolean(StudyItem_VLP, false));
            bean.setStudyUserPacemaker(mSharedPreferences.getBoolean(UsePacemaker, false));
            bean.setGain(mSharedPreferences.getInt(SP_GAIN, 10));
            // WAVE_SPEED is the only float setting. Each key must be read with the same type it
            // was written with, because SharedPreferences throws ClassCastException on a type
            // mismatch.
            bean.setWaveSpeed(mSharedPreferences.getFloat(WAVE_SPEED, 25.0f));
            bean.setLowPassHz(mSharedPreferences.getInt(LOW_PASS_HZ, 100));
            bean.setEMGHz(mSharedPreferences.getInt(EMG_HZ, 35));
            bean.setHUMHz(mSharedPreferences.getInt(HUM_HZ, 0));
        }
        return bean;
    }

    /**
     * Writes every setting through a single editor and one commit, so all values are saved
     * together. CUE_TONE is not part of the bean and is left unchanged.
     */
    public void saveAllValue(SettingsBean bean) {
        if (mSharedPreferences != null) {
            SharedPreferences.Editor editor = getEditor();

            editor.putInt(DEVICE_TYPE, bean.getDeviceType().ordinal());
            editor.putInt(COLLECT_TIME_FOR_NORMAL, bean.getColTimeNormal());
            editor.putInt(COLLECT_TIME_FOR_HRV, bean.getColTimeHRV());
            editor.putInt(COLLECT_TIME_FOR_VCG, bean.getColTimeVCG());
            editor.putInt(SAVE_REPORT_COUNT, bean.getReportCount());
            editor.putInt(SAVE_DATA_COUNT, bean.getDataCount());
            editor.putBoolean(AUTO_UPLOAD, bean.isAutoUpload());
            editor.putBoolean(AUTO_DOWNLOAD, bean.isAutoDownload());
            editor.putBoolean(StudyItem_ECG, bean.isStudyECG());
            editor.putBoolean(StudyItem_QTD, bean.isStudyQTD());
            editor.putBoolean(StudyItem_FCG, bean.isStudyFCG());
            editor.putBoolean(StudyItem_HF, bean.isStudyHF());
            editor.putBoolean(StudyItem_HRV, bean.isStudyHRV());
            editor.putBoolean(StudyItem_VCG, bean.isStudyVCG());
            editor.putBoolean(StudyItem_TVCG, bean.isStudyTVCG());
            editor.putBoolean(StudyItem_VLP, bean.isStudyVLP());
            editor.putBoolean(UsePacemaker, bean.isStudyUserPacemaker());
            editor.putInt(SP_GAIN, bean.getGain());
            editor.putFloat(WAVE_SPEED, bean.getWaveSpeed());
            editor.putInt(LOW_PASS_HZ, bean.getLowPassHz());
            editor.putInt(EMG_HZ, bean.getEMGHz());
            editor.putInt(HUM_HZ, bean.getHUMHz());

            // commit writes to disk synchronously. Its boolean result is not checked, so a failed
            // write goes unreported.
            editor.commit();
        }
    }

    /**
     * Returns null when no preferences were obtained, which is the case every save method below
     * checks for.
     */
    public SharedPreferences.Editor getEditor() {
        return mSharedPreferences != null ? mSharedPreferences.edit() : null;
    }

    public SharedPreferences getSharedPreferences() {
        return mSharedPreferences;
    }

    // 重置 检测项目
    public boolean resetDectectSettingToDefault() {
        boolean result = true;
        SharedPreferences.Editor editor = getEditor();
        if (editor != null) {
            editor.putBoolean(StudyItem_ECG, true);
            editor.putBoolean(StudyItem_QTD, false);
            editor.putBoolean(StudyItem_FCG, false);
            editor.putBoolean(StudyItem_HF, false);
            editor.putBoolean(StudyItem_HRV, false);
            editor.putBoolean(StudyItem_VCG, false);
            editor.putBoolean(StudyItem_TVCG, false);
            editor.putBoolean(StudyItem_VLP, false);
            editor.putBoolean(UsePacemaker, false);
            editor.putInt(SP_GAIN, 10);
            editor.putFloat(WAVE_SPEED, 25.0f);
            editor.putInt(LOW_PASS_HZ, 100);
            editor.putInt(EMG_HZ, 35);
            editor.putInt(HUM_HZ, 0);
            editor.putInt(CUE_TONE, 0);

            editor.commit();
        } else {
            result = false;
        }
        return result;
    }

    // 重置 系统设置
    public boolean resetSystemSettingToDefault() {
        boolean result = true;
        SharedPreferences.Editor editor = getEditor();
        if (editor != null) {
            editor.putInt(COLLECT_TIME_FOR_NORMAL, 10);
            editor.putInt(COLLECT_TIME_FOR_HRV, 5);
            editor.putInt(COLLECT_TIME_FOR_VCG, 1);
            editor.putInt(SAVE_REPORT_COUNT, 150);
            editor.putInt(SAVE_DATA_COUNT, 150);

            editor.commit();
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Accepts any key. Callers should pass one of the constants above with the value type that
     * getAllSetting reads for it. Returns false only when no editor exists.
     */
    public boolean saveBooleanValue(String key, boolean value) {
        boolean result = true;
        SharedPreferences.Editor editor = getEditor();
        if (editor != null) {
            editor.putBoolean(key, value);
            editor.commit();
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Used for float keys such as WAVE_SPEED, and follows the same null-editor rule as
     * saveBooleanValue.
     */
    public boolean saveFloatValue(String key, float value) {
        boolean result = true;
        SharedPreferences.Editor editor = getEditor();
        if (editor != null) {
            editor.putFloat(key, value);
            editor.commit();
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Writes one int key and commits it. It returns false only when getEditor gives null.
     */
    public boolean saveIntValue(String key, int value) {
        boolean result = true;
        SharedPreferences.Editor editor = getEditor();
        if (editor != null) {
            editor.putInt(key, value);
            editor.commit();
        } else {
            result = false;
        }
        return result;
    }

    /**
     * None of the key constants above is read as a string, so a string written here under one of
     * those keys would break getAllSetting's typed read of that key.
     */
    public boolean saveStringValue(String key, String value) {
        boolean result = true;
        SharedPreferences.Editor editor = getEditor();
        if (editor != null) {
            editor.putString(key, value);
            editor.commit();
        } else {
            result = false;
        }
        return result;
    }
}
