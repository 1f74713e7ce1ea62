/*
 * Holds one day's processed count as read from SOAP. register binds element
 * emrProcessCountResultVO in BaseObject.NAMESPACE to this class, and the envelope stores dateStr
 * and num by index through setProperty, using getPropertyInfo for their names and types.
 */
package com.jallavex.ksoap.client.electronical.entity;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;

/**
 * 某一天的已处理数量. Two properties in alphabetical order of the field names: 0 dateStr (String),
 * 1 num (Integer).
 */
public class EmrProcessCountResultVO extends BaseObject {
	private String dateStr;

	private Integer num;

	public EmrProcessCountResultVO() {
		super();
	}

	public String getDateStr() {
		return dateStr;
	}

	public void setDateStr(String value) {
		this.dateStr = value;
	}

	public Integer getNum() {
		return num;
	}

	@Override
	public void register(SoapSerializationEnvelope envelope) {
		envelope.addMapping(BaseObject.NAMESPACE, "emrProcessCountResultVO", getClass());
	}

	@Override
	public int getPropertyCount() {
		return 2;
	}

	@Override
	public Object getProperty(int index) {
		Object obj = null;
		switch (index) {
		case 0:
			obj = this.dateStr;
			break;
		case 1:
			obj = this.num;
			break;
		}
		return obj;
	}

	@Override
	public void setProperty(int index, Object value) {
		switch (index) {
		case 0:
			this.dateStr = value.toString();
			break;
		case 1:
			// Parses the text, so "12" gives 12; a decimal, an empty value or one beyond int range
			// throws NumberFormatException.
			this.num = Integer.parseInt(value.toString());
			break;
		}
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		// Set first so dateStr keeps STRING_CLASS and only num switches to INTEGER_CLASS.
		info.type = PropertyInfo.STRING_CLASS;
		switch (index) {
		case 0:
			info.name = "dateStr";
			break;
		case 1:
			info.name = "num";
			info.type = PropertyInfo.INTEGER_CLASS;
			break;
		}
	}
}
