/*
 * Turns a count-by-period SOAP response into an AL of EmrProcessCountResultVO items, and only
 * reads. register maps the response qualified name to this class and registers the item type.
 * readInstance loops over child elements, decoding each through the envelope as
 * emrProcessCountResultVO.
 */
package com.jallavex.ksoap.client.electronical.entity.ecg;

import com.jallavex.ksoap.client.electronical.ecg.ObjectFactory;
import com.jallavex.ksoap.client.electronical.entity.AL;
import com.jallavex.ksoap.client.electronical.entity.BaseObject;
import com.jallavex.ksoap.client.electronical.entity.EmrProcessCountResultVO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class GetBeDoneDetailCountByPeriodResponse implements Marshal{

	/**
	 * Held from register so readInstance can decode child elements; reading before register would
	 * fail on null.
	 */
	SoapSerializationEnvelope envelope;
	public GetBeDoneDetailCountByPeriodResponse() {
	}

	@Override
	public Object readInstance(XmlPullParser parser, String namespace,
			String name, PropertyInfo expected) throws IOException,
			XmlPullParserException {
		AL<EmrProcessCountResultVO> response = new AL<EmrProcessCountResultVO>();
		List<EmrProcessCountResultVO> list = new ArrayList<EmrProcessCountResultVO>();
		String elementName = parser.getName();
        // Ends when nextTag reaches an end tag, which after the last child is the response's own
        // closing tag; an empty response yields an empty list.
        while (parser.nextTag() != XmlPullParser.END_TAG) {
        	// The cast throws ClassCastException if the envelope returns any other type for a
        	// child.
        	EmrProcessCountResultVO obj = (EmrProcessCountResultVO) envelope.readInstance(parser, BaseObject.NAMESPACE, "emrProcessCountResultVO", null);
       	 	list.add(obj);
        }
        response.setList(list);
        // Checks that the parser ends on the closing tag of the element it began with.
        parser.require(XmlPullParser.END_TAG, null, elementName);
		return response;
	}

	/**
	 * Intentionally writes nothing; this type only appears in responses.
	 */
	@Override
	public void writeInstance(XmlSerializer writer, Object instance)
			throws IOException {
	}

	@Override
	public void register(SoapSerializationEnvelope envelope) {
		this.envelope = envelope;
		envelope.addMapping(
				ObjectFactory.GetBeDoneDetailCountByPeriodResponse_QNAME.getNamespaceURI(),
				ObjectFactory.GetBeDoneDetailCountByPeriodResponse_QNAME.getLocalPart(),
				getClass(), this);
		// Registers EmrProcessCountResultVO so that its elements have a mapping when the loop
		// reads them.
		new EmrProcessCountResultVO().register(envelope);
	}
}
