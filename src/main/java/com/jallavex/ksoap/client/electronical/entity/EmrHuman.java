/*
 * Carries a patient's personal details to and from SOAP. register binds element emrHuman in
 * BaseObject.NAMESPACE to this class. The app fills the object through the public setters, and the
 * envelope reads or writes it by index through the three switches, which must give each field the
 * same index. Every value, age included, is kept as text, so nothing is parsed.
 */
package com.jallavex.ksoap.client.electronical.entity;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;

/**
 * 人员信息 (the patient). Six String properties, indexed 0 to 5 in alphabetical order of the field
 * names: 0 age, 1 birthday, 2 identityCard, 3 mobile, 4 realName, 5 sex ("男"/"女").
 */
public class EmrHuman extends BaseObject {
	private String age;

	private String birthday;

	private String identityCard;

	private String mobile;

	private String realName;

	private String sex;

	public EmrHuman() {
		super();
	}

	public String getAge() {
		return age;
	}

	/**
	 * Age is text, so a value such as "42" is sent exactly as given, with no range check.
	 */
	public void setAge(String value) {
		this.age = value;
	}

	public void setBirthday(String value) {
		this.birthday = value;
	}

	public String getIdentityCard() {
		return identityCard;
	}

	public void setIdentityCard(String value) {
		this.identityCard = value;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String value) {
		this.mobile = value;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String value) {
		this.realName = value;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String value) {
		this.sex = value;
	}

	@Override
	public void register(SoapSerializationEnvelope envelope) {
		envelope.addMapping(BaseObject.NAMESPACE, "emrHuman", getClass());
	}

	@Override
	public int getPropertyCount() {
		// Matches the six cases 0 to 5; a mismatch leaves indexes that read as null and carry no
		// name.
		return 6;
	}

	@Override
	public Object getProperty(int index) {
		Object obj = null;
		switch (index) {
		case 0:
			obj = this.age;
			break;
		case 1:
			obj = this.birthday;
			break;
		case 2:
			obj = this.identityCard;
			break;
		case 3:
			obj = this.mobile;
			break;
		case 4:
			obj = this.realName;
			break;
		case 5:
			obj = this.sex;
			break;
		}
		return obj;
	}

	@Override
	public void setProperty(int index, Object value) {
		switch (index) {
		case 0:
			// A null value throws NullPointerException at toString; indexes beyond 5 are ignored.
			this.age = value.toString();
			break;
		case 1:
			this.birthday = value.toString();
			break;
		case 2:
			this.identityCard = value.toString();
			break;
		case 3:
			this.mobile = value.toString();
			break;
		case 4:
			this.realName = value.toString();
			break;
		case 5:
			this.sex = value.toString();
			break;
		}
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		// All six properties are strings, so no case overrides this type.
		info.type = PropertyInfo.STRING_CLASS;
		switch (index) {
		case 0:
			info.name = "age";
			break;
		case 1:
			info.name = "birthday";
			break;
		case 2:
			info.name = "identityCard";
			break;
		case 3:
			info.name = "mobile";
			break;
		case 4:
			info.name = "realName";
			break;
		case 5:
			info.name = "sex";
			break;
		}
	}
}
