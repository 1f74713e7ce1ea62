/*
 * Mutable bean for one locally stored doctor account. Every field has a plain getter and setter,
 * none validates or converts its input, and all fields start null. The fields are the row key,
 * user and real names, password, two hospital id/name pairs, the last login date as a string, and
 * a mobile number.
 */
package com.cysaria.health.common.entity.user;

/**
 * 本地保存的医生用户(表 USER, 见 UserDao), lastLoginDate 格式为 yyyy-MM-dd
 */
public class User {

    /**
     * A boxed Long rather than long, so an unset key is null rather than 0.
     */
    private Long rowId;
    private String userId;
    private String userName;
    private String password;
    private String realName;
    private String hospitalId;
    private String hospitalName;
    /**
     * A second hospital id and name pair, set independently of hospitalId and hospitalName;
     * nothing in this class keeps the two pairs consistent.
     */
    private String remoteHospitalId;
    private String remoteHospitalName;
    /**
     * Kept as text, so sorting or comparing dates relies on the yyyy-MM-dd layout, in which string
     * order matches date order.
     */
    private String lastLoginDate;
    private String mobileNumber;

    public User() {
    }

    public Long getRowId() {
        return rowId;
    }

    public void setRowId(Long rowId) {
        this.rowId = rowId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getHospitalId() {
        return hospitalId;
    }

    public void setHospitalId(String hospitalId) {
        this.hospitalId = hospitalId;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    public String getRemoteHospitalId() {
        return remoteHospitalId;
    }

    public void setRemoteHospitalId(String remoteHospitalId) {
        this.remoteHospitalId = remoteHospitalId;
    }

    public String getRemoteHospitalName() {
        return remoteHospitalName;
    }

    public void setRemoteHospitalName(String remoteHospitalName) {
        this.remoteHospitalName = remoteHospitalName;
    }

    public String getLastLoginDate() {
        return lastLoginDate;
    }

    public void setLastLoginDate(String lastLoginDate) {
        this.lastLoginDate = lastLoginDate;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }
}
