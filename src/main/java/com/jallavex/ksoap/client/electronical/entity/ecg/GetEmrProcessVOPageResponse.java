package com.jallavex.ksoap.client.electronical.entity.ecg;

import com.jallavex.ksoap.client.electronical.ecg.ObjectFactory;
import com.jallavex.ksoap.client.electronical.entity.BaseObject;
import com.jallavex.ksoap.client.electronical.entity.PageEmrProcessVO;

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
 * Reads a GetEmrProcessVOPage response into a single PageEmrProcessVO. The reply holds one object, so the result is a
 * holder whose only property is that object (null for an empty reply), which the envelope's
 * getResponse() hands back. Writing is a no-op.
 */
public class GetEmrProcessVOPageResponse implements Marshal, KvmSerializable {

	SoapSerializationEnvelope envelope;
	private PageEmrProcessVO pageEmrProcessVO;

	public GetEmrProcessVOPageResponse() {
	}

	@Override
	public Object readInstance(XmlPullParser parser, String namespace,
			String name, PropertyInfo expected) throws IOException,
			XmlPullParserException {
		GetEmrProcessVOPageResponse response = new GetEmrProcessVOPageResponse();
		String elementName = parser.getName();
        // The child element, whatever its name, is read as a PageEmrProcessVO; with several children the
        // last one wins. Non-whitespace text between children makes nextTag throw.
        while (parser.nextTag() != XmlPullParser.END_TAG) {
        	response.pageEmrProcessVO = (PageEmrProcessVO) envelope.readInstance(parser, BaseObject.NAMESPACE, "pageEmrProcessVO", null);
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
				ObjectFactory.GetEmrProcessVOPageResponse_QNAME.getNamespaceURI(),
				ObjectFactory.GetEmrProcessVOPageResponse_QNAME.getLocalPart(),
				getClass(), this);
		// PageEmrProcessVO registers EmrProcessVO and its nested types itself.
		new PageEmrProcessVO().register(envelope);
	}

	@Override
	public Object getProperty(int index) {
		return this.pageEmrProcessVO;
	}

	@Override
	public int getPropertyCount() {
		return 1;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		info.name = "pageEmrProcessVO";
		info.type = PageEmrProcessVO.class;
	}

	@Override
	public void setProperty(int index, Object value) {
		this.pageEmrProcessVO = (PageEmrProcessVO) value;
	}
}
