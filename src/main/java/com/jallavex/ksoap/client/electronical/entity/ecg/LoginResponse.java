package com.jallavex.ksoap.client.electronical.entity.ecg;

import com.jallavex.ksoap.client.electronical.ecg.ObjectFactory;
import com.jallavex.ksoap.client.electronical.entity.BaseObject;
import com.jallavex.ksoap.client.electronical.entity.EcgInfos;

import java.io.IOException;
import java.util.Hashtable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;

/**
 * Reads a Login response into a single EcgInfos. The reply holds one object, so the result is a
 * holder whose only property is that object (null for an empty reply), which the envelope's
 * getResponse() hands back. Writing is a no-op.
 */
public class LoginResponse implements Marshal, KvmSerializable {

	SoapSerializationEnvelope envelope;
	private EcgInfos ecgInfos;

	public LoginResponse() {
	}

	@Override
	public Object readInstance(XmlPullParser parser, String namespace,
			String name, PropertyInfo expected) throws IOException,
			XmlPullParserException {
		LoginResponse response = new LoginResponse();
		String elementName = parser.getName();
        // The child element, whatever its name, is read as an EcgInfos; with several children the
        // last one wins. Non-whitespace text between children makes nextTag throw.
        while (parser.nextTag() != XmlPullParser.END_TAG) {
        	response.ecgInfos = (EcgInfos) envelope.readInstance(parser, BaseObject.NAMESPACE, "ecgInfos", null);
        }
        // Confirms the parser ends on the closing tag of the element it started on.
        parser.require(XmlPullParser.END_TAG, null, elementName);
		return response;
	}

	@Override
	public void writeInstance(XmlSerializer writer, Object instance)
			throws IOException {
	}

	@Override
	public void register(SoapSerializationEnvelope envelope) {
		this.envelope = envelope;
		envelope.addMapping(
				ObjectFactory.LoginResponse_QNAME.getNamespaceURI(),
				ObjectFactory.LoginResponse_QNAME.getLocalPart(),
				getClass(), this);
		// EcgInfos registers EcgUserInfo and EcgHospitalInfo itself, so the nested reads resolve.
		new EcgInfos().register(envelope);
	}

	@Override
	public Object getProperty(int index) {
		return this.ecgInfos;
	}

	@Override
	public int getPropertyCount() {
		return 1;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		info.name = "ecgInfos";
		info.type = EcgInfos.class;
	}

	@Override
	public void setProperty(int index, Object value) {
		this.ecgInfos = (EcgInfos) value;
	}
}
