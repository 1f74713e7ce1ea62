/*
 * Reads a remote-hospitals SOAP response into an AL of EcgHospitalInfo entries. register stores
 * the envelope, maps the response element to this marshal, and registers EcgHospitalInfo.
 * readInstance then decodes each child element through the envelope, in order, until the response
 * closes.
 */
package com.jallavex.ksoap.client.electronical.entity.ecg;

import com.jallavex.ksoap.client.electronical.ecg.ObjectFactory;
import com.jallavex.ksoap.client.electronical.entity.AL;
import com.jallavex.ksoap.client.electronical.entity.BaseObject;
import com.jallavex.ksoap.client.electronical.entity.EcgHospitalInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class GetRemoteHospitalsResponse implements Marshal{

	/**
	 * Only assigned by register; readInstance depends on it.
	 */
	SoapSerializationEnvelope envelope;
	public GetRemoteHospitalsResponse() {
	}
	
	@Override
	public Object readInstance(XmlPullParser parser, String namespace,
			String name, PropertyInfo expected) throws IOException,
			XmlPullParserException {
		AL<EcgHospitalInfo> response = new AL<EcgHospitalInfo>();
		List<EcgHospitalInfo> list = new ArrayList<EcgHospitalInfo>();
		String elementName = parser.getName();
        // nextTag returns END_TAG only at the response's closing tag, because each decoded child
        // leaves the parser on its own end tag. Three hospital elements give three entries.
        while (parser.nextTag() != XmlPullParser.END_TAG) {
        	EcgHospitalInfo obj = (EcgHospitalInfo) envelope.readInstance(parser, BaseObject.NAMESPACE, "ecgHospitalInfo", null);
       	 	list.add(obj);
        }
        response.setList(list);
        // Throws if the closing tag is not that of the element whose name was recorded before the
        // loop.
        parser.require(XmlPullParser.END_TAG, null, elementName);
		return response;
	}

	/**
	 * Empty: this response is never serialized by the client.
	 */
	@Override
	public void writeInstance(XmlSerializer writer, Object instance)
			throws IOException {
	}

	@Override
	public void register(SoapSerializationEnvelope envelope) {
		this.envelope = envelope;
		envelope.addMapping(
				ObjectFactory.GetRemoteHospitalsResponse_QNAME.getNamespaceURI(),
				ObjectFactory.GetRemoteHospitalsResponse_QNAME.getLocalPart(),
				getClass(), this);
		// Adds EcgHospitalInfo's mapping so that the envelope can build the child entries.
		new EcgHospitalInfo().register(envelope);
	}
}
