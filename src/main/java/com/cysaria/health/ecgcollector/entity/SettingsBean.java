/*
 * Mutable holder for ECG collection settings: device, collection durations, storage limits, auto
 * upload and download, which studies to run, pacemaker use, display scaling and filter
 * frequencies. Field initialisers supply every default, so a new instance needs no further setup.
 * Each field has a plain getter and setter. deviceType also has an overload that resolves a stored
 * integer through DeviceType.valueOf.
 */
package com.cysaria.health.ecgcollector.entity;

import com.cysaria.health.ecgcollector.helper.DeviceType;

/**
 * 心电采集设置. 默认值与 AppSettingsSPUtil.getAllSetting 中的缺省值一致,
 * 所以 new SettingsBean() 即是一份默认设置.
 */
public class SettingsBean {
    // 设备
    private DeviceType deviceType = DeviceType.TYPE_HQXY;
    // 采集时间: 常规(秒), 心率变异(分钟), 向量(分钟)
    private int colTimeNormal = 10;
    /**
     * Minutes, unlike colTimeNormal: 5 here is 300 seconds and colTimeVCG's 1 is 60 seconds, while
     * colTimeNormal's 10 is 10 seconds.
     */
    private int colTimeHRV = 5;
    private int colTimeVCG = 1;
    // 最大存储
    private int reportCount = 150;
    /**
     * Separate limit from reportCount; both default to 150 and are set independently.
     */
    private int dataCount = 150;
    // 自动上传下载
    private boolean autoUpload = true;
    private boolean autoDownload = false;
    // 检测项目
    private boolean studyECG = true;
    private boolean studyQTD = false;
    private boolean studyFCG = false;
    private boolean studyHF = false;
    private boolean studyHRV = false;
    private boolean studyVCG = false;
    private boolean studyTVCG = false;
    private boolean studyVLP = false;
    // 是否使用起搏器
    private boolean studyUserPacemaker = false;
    // 增益 mm/mV
    private int gain = 10;
    // 走纸速度 mm/s
    private float waveSpeed = 25.0f;
    // 低通滤波 Hz
    private int lowPassHz = 100;
    // 肌电滤波 Hz
    private int EMGHz = 35;
    // 工频滤波 Hz, 0 表示关闭
    private int HUMHz = 0;

    /**
     * All defaults come from the field initialisers above.
     */
    public SettingsBean() {
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(DeviceType deviceType) {
        this.deviceType = deviceType;
    }

    /**
     * 按保存的序号设置设备类型, 序号无对应类型时为 null
     */
    public void setDeviceType(int deviceType) {
        // After this call getDeviceType may return something other than the TYPE_HQXY default.
        this.deviceType = DeviceType.valueOf(deviceType);
    }

    public int getColTimeNormal() {
        return colTimeNormal;
    }

    public void setColTimeNormal(int colTimeNormal) {
        this.colTimeNormal = colTimeNormal;
    }

    public int getColTimeHRV() {
        return colTimeHRV;
    }

    public void setColTimeHRV(int colTimeHRV) {
        this.colTimeHRV = colTimeHRV;
    }

    public int getColTimeVCG() {
        return colTimeVCG;
    }

    public void setColTimeVCG(int colTimeVCG) {
        this.colTimeVCG = colTimeVCG;
    }

    public int getReportCount() {
        return reportCount;
    }

    public void setReportCount(int reportCount) {
        this.reportCount = reportCount;
    }

    public int getDataCount() {
        return dataCount;
    }

    public void setDataCount(int dataCount) {
        this.dataCount = dataCount;
    }

    public boolean isAutoUpload() {
        return autoUpload;
    }

    public void setAutoUpload(boolean autoUpload) {
        this.autoUpload = autoUpload;
    }

    public boolean isAutoDownload() {
        return autoDownload;
    }

    public void setAutoDownload(boolean autoDownload) {
        this.autoDownload = autoDownload;
    }

    public boolean isStudyECG() {
        return studyECG;
    }

    public void setStudyECG(boolean studyECG) {
        this.studyECG = studyECG;
    }

    public boolean isStudyQTD() {
        return studyQTD;
    }

    public void setStudyQTD(boolean studyQTD) {
        this.studyQTD = studyQTD;
    }

    public boolean isStudyFCG() {
        return studyFCG;
    }

    public void setStudyFCG(boolean studyFCG) {
        this.studyFCG = studyFCG;
    }

    public boolean isStudyHF() {
        return studyHF;
    }

    public void setStudyHF(boolean studyHF) {
        this.studyHF = studyHF;
    }

    public boolean isStudyHRV() {
        return studyHRV;
    }

    public void setStudyHRV(boolean studyHRV) {
        this.studyHRV = studyHRV;
    }

    public boolean isStudyVCG() {
        return studyVCG;
    }

    public void setStudyVCG(boolean studyVCG) {
        this.studyVCG = studyVCG;
    }

    public boolean isStudyTVCG() {
        return studyTVCG;
    }

    public void setStudyTVCG(boolean studyTVCG) {
        this.studyTVCG = studyTVCG;
    }

    public boolean isStudyVLP() {
        return studyVLP;
    }

    public void setStudyVLP(boolean studyVLP) {
        this.studyVLP = studyVLP;
    }

    public boolean isStudyUserPacemaker() {
        return studyUserPacemaker;
    }

    public void setStudyUserPacemaker(boolean studyUserPacemaker) {
        this.studyUserPacemaker = studyUserPacemaker;
    }

    public int getGain() {
        return gain;
    }

    public void setGain(int gain) {
        this.gain = gain;
    }

    public float getWaveSpeed() {
        return waveSpeed;
    }

    public void setWaveSpeed(float waveSpeed) {
        this.waveSpeed = waveSpeed;
    }

    public int getLowPassHz() {
        return lowPassHz;
    }

    public void setLowPassHz(int lowPassHz) {
        this.lowPassHz = lowPassHz;
    }

    /**
     * Getter and setter names keep the field's capitalised EMGHz, and likewise HUMHz below.
     */
    public int getEMGHz() {
        return EMGHz;
    }

    public void setEMGHz(int EMGHz) {
        this.EMGHz = EMGHz;
    }

    public int getHUMHz() {
        return HUMHz;
    }

    public void setHUMHz(int HUMHz) {
        this.HUMHz = HUMHz;
    }
}
