package com.jallavex.ksoap.client.electronical.entity;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;

/**
 * The ids asked for by findListByIds: one property, 0 ids, a list of String that
 * FindListByIdsRequest writes as one ids element per item. Each setProperty call appends one id.
 */
public class EcgIds extends BaseObject {
	private List<String> ids;

	public EcgIds() {
		super();
	}

	@Override
	public void register(SoapSerializationEnvelope envelope) {
		envelope.addMapping(BaseObject.NAMESPACE, "ecgIds", getClass());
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
			obj = this.ids;
			break;
		}
		return obj;
	}

	@Override
	public void setProperty(int index, Object value) {
		switch (index) {
		case 0:
			if (this.ids == null)
				this.ids = new ArrayList<String>();
			this.ids.add(value.toString());
			break;
		}
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		info.type = PropertyInfo.STRING_CLASS;
		switch (index) {
		case 0:
			info.name = "ids";
			break;
		}
	}
}
