// Stand-in for the ksoap2 library (org.ksoap2): reads and writes Float and Double as
// xsd:float / xsd:double text. Written for this project from its callers.
package org.ksoap2.serialization;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class MarshalFloat implements Marshal {

	@Override
	public Object readInstance(XmlPullParser parser, String namespace, String name, PropertyInfo expected)
			throws IOException, XmlPullParserException {
		String text = parser.nextText().trim();
		if ("float".equals(name)) {
			return Float.valueOf(text);
		}
		return Double.valueOf(text);
	}

	@Override
	public void writeInstance(XmlSerializer writer, Object instance) throws IOException {
		writer.text(instance.toString());
	}

	@Override
	public void register(SoapSerializationEnvelope envelope) {
		envelope.addMapping(SoapSerializationEnvelope.XSD, "float", Float.class, this);
		envelope.addMapping(SoapSerializationEnvelope.XSD, "double", Double.class, this);
	}
}
