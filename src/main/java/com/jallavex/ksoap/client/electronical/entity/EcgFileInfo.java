/*
 * Maps an ECG file record to and from SOAP through ksoap2's indexed properties. register binds
 * element ecgFileInfo in BaseObject.NAMESPACE to this class, and the envelope then walks each
 * index, taking names and types from getPropertyInfo and values from getProperty or setProperty.
 * The three switches must use the same index for each field.
 */
package com.jallavex.ksoap.client.electronical.entity;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;

/**
 * 心电文件信息. Three properties in alphabetical order of the field names: 0 data (the file as
 * Base64 text), 1 fileName, 2 size (Long, bytes). No Date property, because it is read in
 * getFileByECGId, which registers no Date marshal.
 */
public class EcgFileInfo extends BaseObject {
	private String data;

	private String fileName;

	private Long size;

	public EcgFileInfo() {
		super();
	}

	public String getData() {
		return data;
	}

	public void setData(String value) {
		this.data = value;
	}

	public void setFileName(String value) {
		this.fileName = value;
	}

	public void setSize(Long value) {
		this.size = value;
	}

	@Override
	public void register(SoapSerializationEnvelope envelope) {
		envelope.addMapping(BaseObject.NAMESPACE, "ecgFileInfo", getClass());
	}

	@Override
	public int getPropertyCount() {
		// Must match the cases in the three switches; an index without a case reads as null and
		// gets no name.
		return 3;
	}

	@Override
	public Object getProperty(int index) {
		Object obj = null;
		switch (index) {
		case 0:
			obj = this.data;
			break;
		case 1:
			obj = this.fileName;
			break;
		case 2:
			obj = this.size;
			break;
		}
		return obj;
	}

	@Override
	public void setProperty(int index, Object value) {
		switch (index) {
		case 0:
			// A null value throws NullPointerException at toString; indexes outside 0 to 2 change
			// nothing.
			this.data = value.toString();
			break;
		case 1:
			this.fileName = value.toString();
			break;
		case 2:
			// Parses the text form, so "2048" becomes 2048L; text such as "2.5" or an empty string
			// throws NumberFormatException.
			this.size = Long.parseLong(value.toString());
			break;
		}
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		// String is the default, so only size needs an override below.
		info.type = PropertyInfo.STRING_CLASS;
		switch (index) {
		case 0:
			info.name = "data";
			break;
		case 1:
			info.name = "fileName";
			break;
		case 2:
			info.name = "size";
			info.type = PropertyInfo.LONG_CLASS;
			break;
		}
	}
}
