/*
 * Plain holder for a patient record whose only behaviour is Parcelable support. writeToParcel and
 * the Parcel constructor move the seven fields in one fixed order, and CREATOR lets the framework
 * rebuild single instances and arrays from a parcel.
 */
package com.cysaria.health.ecgcollector.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 患者. greenDAO 通过 PatientDao 存取, 以 Parcelable 在页面间传递.
 */
public class Patient implements Parcelable {
    /**
     * Null until the record has been saved.
     */
    private Long id;
    private String name;
    // 1 男, 0 女
    private int gender;
    // yyyy-MM-dd
    private String birthDay;
    private String identityNumber;
    private String mobile;
    /**
     * Not set by either constructor, only through setCreateTime or the parcel.
     */
    private String createTime;

    public Patient() {
    }

    /**
     * Leaves id and createTime null.
     */
    public Patient(String name, int gender, String birthDay, String identityNumber, String mobile) {
        this.name = name;
        this.gender = gender;
        this.birthDay = birthDay;
        this.identityNumber = identityNumber;
        this.mobile = mobile;
    }

    /**
     * Reads fields in the order writeToParcel writes them. id is written with writeValue, so a
     * patient not yet saved (null id) survives the round trip.
     */
    protected Patient(Parcel in) {
        id = (Long) in.readValue(Long.class.getClassLoader());
        name = in.readString();
        gender = in.readInt();
        birthDay = in.readString();
        identityNumber = in.readString();
        mobile = in.readString();
        createTime = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor field for field; a new field has to be
        // added at the same position in both or every later field reads the wrong data.
        dest.writeValue(id);
        dest.writeString(name);
        dest.writeInt(gender);
        dest.writeString(birthDay);
        dest.writeString(identityNumber);
        dest.writeString(mobile);
        dest.writeString(createTime);
    }

    @Override
    public int describeContents() {
        // 0 because no field carries file descriptors.
        return 0;
    }

    /**
     * Parcelable requires this public static CREATOR field; without it the framework cannot
     * unparcel a Patient.
     */
    public static final Creator<Patient> CREATOR = new Creator<Patient>() {
        @Override
        public Patient createFromParcel(Parcel in) {
            return new Patient(in);
        }

        @Override
        public Patient[] newArray(int size) {
            return new Patient[size];
        }
    };

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getGender() {
        return this.gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getBirthDay() {
        return this.birthDay;
    }

    public void setBirthDay(String birthDay) {
        this.birthDay = birthDay;
    }

    public String getIdentityNumber() {
        return this.identityNumber;
    }

    public void setIdentityNumber(String identityNumber) {
        this.identityNumber = identityNumber;
    }

    public String getMobile() {
        return this.mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getCreateTime() {
        return this.createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
