/*
 * Receives the logged-in user's account record. register binds element ecgUserInfo in
 * BaseObject.NAMESPACE to this class, and the envelope fills each of the eight properties by
 * index, taking names and types from getPropertyInfo and storing values through setProperty. The
 * class exposes only getters, so its fields are set by that indexed path alone. The same index
 * must name the same field in all three switches.
 */
package com.jallavex.ksoap.client.electronical.entity;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;

/**
 * 登录用户信息. Eight properties, indexed 0 to 7 in alphabetical order of the field names; only
 * state (6) is an Integer (below 0 means the login failed). No Date property, because it is read
 * during login, which registers no Date marshal.
 */
public class EcgUserInfo extends BaseObject {
	private String hospitalId;

	private String hospitalName;

	private String id;

	private String mobile;

	private String password;

	private String realName;

	private Integer state;

	private String userName;

	public EcgUserInfo() {
		super();
	}

	public String getHospitalId() {
		return hospitalId;
	}

	public String getHospitalName() {
		return hospitalName;
	}

	public String getId() {
		return id;
	}

	public String getMobile() {
		return mobile;
	}

	public String getPassword() {
		return password;
	}

	public String getRealName() {
		return realName;
	}

	public Integer getState() {
		return state;
	}

	public String getUserName() {
		return userName;
	}

	@Override
	public void register(SoapSerializationEnvelope envelope) {
		envelope.addMapping(BaseObject.NAMESPACE, "ecgUserInfo", getClass());
	}

	@Override
	public int getPropertyCount() {
		// Adding a property means raising this to 9 and adding a case to each switch at the
		// matching position.
		return 8;
	}

	@Override
	public Object getProperty(int index) {
		Object obj = null;
		switch (index) {
		case 0:
			obj = this.hospitalId;
			break;
		case 1:
			obj = this.hospitalName;
			break;
		case 2:
			obj = this.id;
			break;
		case 3:
			obj = this.mobile;
			break;
		case 4:
			obj = this.password;
			break;
		case 5:
			obj = this.realName;
			break;
		case 6:
			obj = this.state;
			break;
		case 7:
			obj = this.userName;
			break;
		}
		return obj;
	}

	@Override
	public void setProperty(int index, Object value) {
		switch (index) {
		case 0:
			this.hospitalId = value.toString();
			break;
		case 1:
			this.hospitalName = value.toString();
			break;
		case 2:
			this.id = value.toString();
			break;
		case 3:
			this.mobile = value.toString();
			break;
		case 4:
			this.password = value.toString();
			break;
		case 5:
			this.realName = value.toString();
			break;
		case 6:
			// Parses the text form, so "-1" gives -1 and "1" gives 1; empty or non-integer text
			// throws NumberFormatException and leaves state unchanged.
			this.state = Integer.parseInt(value.toString());
			break;
		case 7:
			this.userName = value.toString();
			break;
		}
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		// String is set first so only state needs INTEGER_CLASS; an index outside 0 to 7 gets this
		// type but no name.
		info.type = PropertyInfo.STRING_CLASS;
		switch (index) {
		case 0:
			info.name = "hospitalId";
			break;
		case 1:
			info.name = "hospitalName";
			break;
		case 2:
			info.name = "id";
			break;
		case 3:
			info.name = "mobile";
			break;
		case 4:
			info.name = "password";
			break;
		case 5:
			info.name = "realName";
			break;
		case 6:
			info.name = "state";
			info.type = PropertyInfo.INTEGER_CLASS;
			break;
		case 7:
			info.name = "userName";
			break;
		}
	}
}
