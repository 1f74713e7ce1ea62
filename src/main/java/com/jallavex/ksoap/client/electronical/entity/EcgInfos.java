/*
 * Carries a list of hospital entries, a string map and one user record as the ecgInfos complex
 * type. register maps this class and then the two nested types. The three property methods share
 * one order, hospital list, map, user, which ksoap2 uses both to write the object and to fill it.
 */
package com.jallavex.ksoap.client.electronical.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class EcgInfos extends BaseObject {
	private List<EcgHospitalInfo> ecgHospitalInfo;
	private Map<String, String> others;
	private EcgUserInfo userInfo;

	public EcgInfos() {
		super();
	}

	/**
	 * Gets the value of the ecgHospitalInfo property.
	 */
	public List<EcgHospitalInfo> getEcgHospitalInfo() {
		return this.ecgHospitalInfo;
	}

	public void setEcgHospitalInfo(List<EcgHospitalInfo> ecgHospitalInfo) {
		this.ecgHospitalInfo = ecgHospitalInfo;
	}

	public EcgUserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(EcgUserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public Map<String, String> getOthers() {
		return others;
	}

	public void setOthers(Map<String, String> others) {
		this.others = others;
	}

	/**
	 * Creates the list lazily, so an object that never receives index 0 keeps a null list.
	 */
	private void addElementEcgHospitalInfo(EcgHospitalInfo hospitalInfo) {
		if (this.ecgHospitalInfo == null)
			this.ecgHospitalInfo = new ArrayList();

		this.ecgHospitalInfo.add(hospitalInfo);
	}

	@Override
	public void register(SoapSerializationEnvelope envelope) {
		// Registering the nested user and hospital classes here lets one call on EcgInfos prepare
		// the envelope for the whole tree.
		envelope.addMapping(BaseObject.NAMESPACE, "ecgInfos", getClass());
		new EcgUserInfo().register(envelope);
		new EcgHospitalInfo().register(envelope);
	}

	@Override
	public int getPropertyCount() {
		return 3;
	}

	@Override
	public Object getProperty(int index) {
		Object obj = null;
		// Indices outside 0 to 2 fall through and return null.
		switch (index) {
		case 0:
			obj = this.ecgHospitalInfo;
			break;
		case 1:
			obj = this.others;
			break;
		case 2:
			obj = this.userInfo;
			break;

		}
		return obj;
	}

	@Override
	public void setProperty(int index, Object value) {
		switch (index) {
		case 0:
			// Index 0 appends one item rather than replacing the list, so three calls with index 0
			// yield a three-item list.
			addElementEcgHospitalInfo((EcgHospitalInfo) value);
			break;
		case 1:
			this.others = (Map<String, String>) value;
			break;
		case 2:
			this.userInfo = (EcgUserInfo) value;
			break;
		}

	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public void getPropertyInfo(int index, Hashtable properties,
			PropertyInfo info) {
		// STRING_CLASS is only a fallback for indices outside 0 to 2; each listed case sets its
		// own type.
		info.type = PropertyInfo.STRING_CLASS;
		switch (index) {
		case 0:
			info.name = "ecgHospitalInfo";
			info.type = EcgHospitalInfo.class;
			break;
		case 1:
			info.name = "others";
			info.type = HashMap.class;
			break;
		case 2:
			info.name = "userInfo";
			info.type = EcgUserInfo.class;
			break;
		}

	}

}
