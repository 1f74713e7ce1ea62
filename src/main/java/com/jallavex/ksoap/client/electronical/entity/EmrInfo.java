/*
 * Sends the hospital and the updating user behind a record. register binds element emrInfo in
 * BaseObject.NAMESPACE to this class. The app sets both fields through setters, and the envelope
 * reads them by index through the switches below.
 */
package com.jallavex.ksoap.client.electronical.entity;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;

/**
 * 业务信息. Two String properties, indexed in alphabetical order of the field names:
 * 0 hospitalId, 1 updateUser.
 */
public class EmrInfo extends BaseObject {
	private String hospitalId;

	private String updateUser;

	public EmrInfo() {
		super();
	}

	public void setHospitalId(String value) {
		this.hospitalId = value;
	}

	public void setUpdateUser(String value) {
		this.updateUser = value;
	}

	@Override
	public void register(SoapSerializationEnvelope envelope) {
		envelope.addMapping(BaseObject.NAMESPACE, "emrInfo", getClass());
	}

	@Override
	public int getPropertyCount() {
		// Must match the two cases in each switch.
		return 2;
	}

	@Override
	public Object getProperty(int index) {
		Object obj = null;
		switch (index) {
		case 0:
			obj = this.hospitalId;
			break;
		case 1:
			obj = this.updateUser;
			break;
		}
		return obj;
	}

	@Override
	public void setProperty(int index, Object value) {
		switch (index) {
		case 0:
			// A null value throws NullPointerException; indexes other than 0 and 1 change nothing.
			this.hospitalId = value.toString();
			break;
		case 1:
			this.updateUser = value.toString();
			break;
		}
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		info.type = PropertyInfo.STRING_CLASS;
		switch (index) {
		case 0:
			info.name = "hospitalId";
			break;
		case 1:
			info.name = "updateUser";
			break;
		}
	}
}
