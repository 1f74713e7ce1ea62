/*
 * Decodes a find-by-ids SOAP response into an AL of EcgResult objects and never writes one.
 * register maps the response element to this class and registers EcgResult. readInstance hands
 * each child element to the envelope and keeps the results in document order.
 */
package com.jallavex.ksoap.client.electronical.entity.ecg;

import com.jallavex.ksoap.client.electronical.ecg.ObjectFactory;
import com.jallavex.ksoap.client.electronical.entity.AL;
import com.jallavex.ksoap.client.electronical.entity.BaseObject;
import com.jallavex.ksoap.client.electronical.entity.EcgResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class FindListByIdsResponse implements Marshal{

	SoapSerializationEnvelope envelope;

	@Override
	public Object readInstance(XmlPullParser parser, String namespace,
			String name, PropertyInfo expected) throws IOException,
			XmlPullParserException {
		AL<EcgResult> response = new AL<EcgResult>();
		List<EcgResult> list = new ArrayList<EcgResult>();
		String elementName = parser.getName();
        // The parser starts on the response's start tag, and nextTag skips whitespace. Each child
        // read ends on that child's end tag, so the loop stops at the response's own end tag: two
        // children give a list of two, and an empty element gives an empty list.
        while (parser.nextTag() != XmlPullParser.END_TAG) {
        	EcgResult obj = (EcgResult) envelope.readInstance(parser, BaseObject.NAMESPACE, "ecgResult", null);
       	 	list.add(obj);
        }
        response.setList(list);
        // Throws unless the parser sits on the end tag of the element it started on.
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
				ObjectFactory.FindListByIdsResponse_QNAME.getNamespaceURI(),
				ObjectFactory.FindListByIdsResponse_QNAME.getLocalPart(),
				getClass(), this);
		// Adds EcgResult's own mapping so that the envelope can decode the ecgResult children.
		new EcgResult().register(envelope);
	}
	
}
