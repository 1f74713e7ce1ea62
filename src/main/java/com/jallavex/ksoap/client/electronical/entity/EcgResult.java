/*
 * Holds the id returned after an ECG upload. register binds it to element ecgResult in
 * BaseObject.NAMESPACE, so the envelope can create it and fill index 0 through setProperty.
 */
package com.jallavex.ksoap.client.electronical.entity;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;

/**
 * 心电上传结果. One String property, 0 id: the server's id of the stored ECG.
 */
public class EcgResult extends BaseObject {
	private String id;

	public EcgResult() {
		super();
	}

	public String getId() {
		return id;
	}

	@Override
	public void register(SoapSerializationEnvelope envelope) {
		envelope.addMapping(BaseObject.NAMESPACE, "ecgResult", getClass());
	}

	@Override
	public int getPropertyCount() {
		return 1;
	}

	@Override
	public Object getProperty(int index) {
		Object obj = null;
		switch (index) {
		case 0:
			obj = this.id;
			break;
		}
		return obj;
	}

	@Override
	public void setProperty(int index, Object value) {
		switch (index) {
		case 0:
			// A null value throws NullPointerException here; any other index is ignored, leaving
			// id null.
			this.id = value.toString();
			break;
		}
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		info.type = PropertyInfo.STRING_CLASS;
		switch (index) {
		case 0:
			info.name = "id";
			break;
		}
	}
}
