/*
 * Carries one ECG case: patient fields, the owning user, file, device and study identifiers, XML
 * and PDF states and sizes, four timestamps and a State. It is passed between Android components
 * as a Parcelable and stored by greenDAO, where StateConverter turns State into its int value and
 * back. The parcel layout, the enum values and the int queries in ECGDBManager all assume that
 * each State's value equals its ordinal.
 */
package com.cysaria.health.ecgcollector.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import org.greenrobot.greendao.converter.PropertyConverter;

public class CaseRecord implements Parcelable {
    private Long id;
    private long patientId;
    private String patientName;
    private int patientGender;
    private String patientBirthDay;
    private int patientAge;
    private String patientIdentityNumber;
    private String patientMobile;
    private String serverId;
    private String fileName;
    private String deviceType;
    private String studyUID;
    private String userId;
    private String userName;
    private int xmlState;
    private long XmlFileSize;
    private int pdfState;
    private long pdfFileSize;
    private String diagnosisReason;
    private String caseNumber;
    /**
     * Written to and read from parcels in the order create, update, upload, finish, not in
     * declaration order.
     */
    private Date createTime, updateTime, finishTime, uploadTime;

    private State state;

    public CaseRecord() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Any field added or moved must
     * change both methods at the same position, or every later field is read shifted.
     */
    protected CaseRecord(Parcel in) {
        id = in.readLong();
        patientId = in.readLong();
        patientName = in.readString();
        patientGender = in.readInt();
        patientBirthDay = in.readString();
        patientAge = in.readInt();
        patientIdentityNumber = in.readString();
        patientMobile = in.readString();
        caseNumber = in.readString();
        diagnosisReason = in.readString();
        serverId = in.readString();
        fileName = in.readString();
        deviceType = in.readString();
        studyUID = in.readString();
        userId = in.readString();
        userName = in.readString();
        xmlState = in.readInt();
        XmlFileSize = in.readLong();
        pdfState = in.readInt();
        pdfFileSize = in.readLong();
        createTime = (Date) in.readSerializable();
        updateTime = (Date) in.readSerializable();
        uploadTime = (Date) in.readSerializable();
        finishTime = (Date) in.readSerializable();

        // Indexes values() with the number writeToParcel stored from state.value. This works
        // because each value equals its ordinal, e.g. 4 gives BLANK_OUT.
        state = State.values()[in.readInt()];
    }

    /**
     * id and state must both be set before parceling: the boxed id is unboxed by writeLong and
     * state is dereferenced.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(patientId);
        dest.writeString(patientName);
        dest.writeInt(patientGender);
        dest.writeString(patientBirthDay);
        dest.writeInt(patientAge);
        dest.writeString(patientIdentityNumber);
        dest.writeString(patientMobile);
        dest.writeString(caseNumber);
        dest.writeString(diagnosisReason);
        dest.writeString(serverId);
        dest.writeString(fileName);
        dest.writeString(deviceType);
        dest.writeString(studyUID);
        dest.writeString(userId);
        dest.writeString(userName);
        dest.writeInt(xmlState);
        dest.writeLong(XmlFileSize);
        dest.writeInt(pdfState);
        dest.writeLong(pdfFileSize);
        // Dates are written as Serializable objects, so a null date is written as well.
        dest.writeSerializable(createTime);
        dest.writeSerializable(updateTime);
        dest.writeSerializable(uploadTime);
        dest.writeSerializable(finishTime);

        dest.writeInt(state.value);
    }

    /**
     * No file descriptors are written, so the flags are 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Used by the platform to rebuild a CaseRecord from a parcel through the protected
     * constructor, and to create typed arrays.
     */
    public static final Creator<CaseRecord> CREATOR = new Creator<CaseRecord>() {
        @Override
        public CaseRecord createFromParcel(Parcel in) {
            return new CaseRecord(in);
        }

        @Override
        public CaseRecord[] newArray(int size) {
            return new CaseRecord[size];
        }
    };

    /**
     * enum 不能直接保存, 所以把enum类型转换成对应的 int类型
     */
    public static class StateConverter implements PropertyConverter<State, Integer> {
        /**
         * Maps a stored int back to the State with the same value. An unknown number such as 9
         * falls back to WAITING_COLLECT, while a null column stays null.
         */
        @Override
        public State convertToEntityProperty(Integer databaseValue) {
            if (databaseValue != null) {
                for (State state : State.values()) {
                    if (state.value == databaseValue) {
                        return state;
                    }
                }
                return State.WAITING_COLLECT;
            } else {
                return null;
            }
        }

        /**
         * Stores the enum's value, e.g. FINISHED_DIAGNOSE as 3; null passes through.
         */
        @Override
        public Integer convertToDatabaseValue(State entityProperty) {
            return entityProperty == null ? null : entityProperty.value;
        }
    }

    /**
     * 待采集-待上传-待诊断-完成诊断
     */
    public enum State {
        WAITING_COLLECT(0),
        WAITING_UPLOAD(1),
        WAITING_DIAGNOSE(2),
        FINISHED_DIAGNOSE(3),
        /**
         * Not part of the sequence in the comment above; ECGDBManager selects these by update
         * time.
         */
        BLANK_OUT(4);

        /**
         * Stored and parceled form. ECGDBManager's queries and the parcel reader use the ordinal
         * instead, so each value must stay equal to its constant's position, 0 to 4 here.
         */
        final int value;

        State(int value) {
            this.value = value;
        }
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getPatientId() {
        return this.patientId;
    }

    public void setPatientId(long patientId) {
        this.patientId = patientId;
    }

    public int getPatientAge() {
        return this.patientAge;
    }

    public void setPatientAge(int patientAge) {
        this.patientAge = patientAge;
    }

    public String getServerId() {
        return this.serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getFileName() {
        return this.fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getDeviceType() {
        return this.deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getStudyUID() {
        return this.studyUID;
    }

    public void setStudyUID(String studyUID) {
        this.studyUID = studyUID;
    }

    public String getUserId() {
        return this.userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return this.userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getXmlState() {
        return this.xmlState;
    }

    public void setXmlState(int xmlState) {
        this.xmlState = xmlState;
    }

    public long getXmlFileSize() {
        return this.XmlFileSize;
    }

    public void setXmlFileSize(long XmlFileSize) {
        this.XmlFileSize = XmlFileSize;
    }

    public int getPdfState() {
        return this.pdfState;
    }

    public void setPdfState(int pdfState) {
        this.pdfState = pdfState;
    }

    public long getPdfFileSize() {
        return this.pdfFileSize;
    }

    public void setPdfFileSize(long pdfFileSize) {
        this.pdfFileSize = pdfFileSize;
    }

    public String getDiagnosisReason() {
        return diagnosisReason;
    }

    public void setDiagnosisReason(String diagnosisReason) {
        this.diagnosisReason = diagnosisReason;
    }

    public String getCaseNumber() {
        return caseNumber;
    }

    public void setCaseNumber(String caseNumber) {
        this.caseNumber = caseNumber;
    }

    public State getState() {
        return state;
    }

    /**
     * createNewCase replaces this with WAITING_COLLECT before inserting, and updateCaseRecordState
     * sets it before writing.
     */
    public void setState(State state) {
        this.state = state;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getUploadTime() {
        return uploadTime;
    }

    public void setUploadTime(Date uploadTime) {
        this.uploadTime = uploadTime;
    }

    public Date getFinishTime() {
        return finishTime;
    }

    public void setFinishTime(Date finishTime) {
        this.finishTime = finishTime;
    }

    public String getPatientName() {
        return this.patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public int getPatientGender() {
        return this.patientGender;
    }

    public void setPatientGender(int patientGender) {
        this.patientGender = patientGender;
    }

    public String getPatientBirthDay() {
        return this.patientBirthDay;
    }

    public void setPatientBirthDay(String patientBirthDay) {
        this.patientBirthDay = patientBirthDay;
    }

    public String getPatientIdentityNumber() {
        return this.patientIdentityNumber;
    }

    public void setPatientIdentityNumber(String patientIdentityNumber) {
        this.patientIdentityNumber = patientIdentityNumber;
    }

    public String getPatientMobile() {
        return this.patientMobile;
    }

    public void setPatientMobile(String patientMobile) {
        this.patientMobile = patientMobile;
    }

    public Date getUpdateTime() {
        return this.updateTime;
    }

    /**
     * searchBlankOutedCaseRecordByDate selects blanked-out cases whose value here falls within the
     * requested days.
     */
    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }
}
