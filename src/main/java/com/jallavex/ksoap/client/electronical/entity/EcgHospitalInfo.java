/*
 * Carries a hospital record between ksoap2 and the app. register binds element ecgHospitalInfo in
 * BaseObject.NAMESPACE to this class, and the envelope fills or reads an instance by index through
 * getPropertyInfo, setProperty and getProperty, whose switches share one index per field. Only
 * address and town lack setters, so the app cannot set them directly and they reach the object
 * only through setProperty.
 */
package com.jallavex.ksoap.client.electronical.entity;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;

/**
 * 医院信息. Four String properties, indexed 0 to 3 in alphabetical order of the field names:
 * 0 address, 1 id, 2 title, 3 town (district code). No Date property, because it is read in
 * operations that register no Date marshal.
 */
public class EcgHospitalInfo extends BaseObject {
	private String address;

	private String id;

	private String title;

	private String town;

	public EcgHospitalInfo() {
		super();
	}

	public String getAddress() {
		return address;
	}

	public String getId() {
		return id;
	}

	public void setId(String value) {
		this.id = value;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String value) {
		this.title = value;
	}

	public String getTown() {
		return town;
	}

	@Override
	public void register(SoapSerializationEnvelope envelope) {
		envelope.addMapping(BaseObject.NAMESPACE, "ecgHospitalInfo", getClass());
	}

	@Override
	public int getPropertyCount() {
		// Equals the four cases in each switch; raising it without adding cases yields null,
		// unnamed properties.
		return 4;
	}

	@Override
	public Object getProperty(int index) {
		Object obj = null;
		switch (index) {
		case 0:
			obj = this.address;
			break;
		case 1:
			obj = this.id;
			break;
		case 2:
			obj = this.title;
			break;
		case 3:
			obj = this.town;
			break;
		}
		return obj;
	}

	@Override
	public void setProperty(int index, Object value) {
		switch (index) {
		case 0:
			// Every field is stored as text; a null value throws NullPointerException at toString,
			// and unknown indexes change nothing.
			this.address = value.toString();
			break;
		case 1:
			this.id = value.toString();
			break;
		case 2:
			this.title = value.toString();
			break;
		case 3:
			this.town = value.toString();
			break;
		}
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		// All four properties are strings, so this default is never overridden.
		info.type = PropertyInfo.STRING_CLASS;
		switch (index) {
		case 0:
			info.name = "address";
			break;
		case 1:
			info.name = "id";
			break;
		case 2:
			info.name = "title";
			break;
		case 3:
			info.name = "town";
			break;
		}
	}
}
