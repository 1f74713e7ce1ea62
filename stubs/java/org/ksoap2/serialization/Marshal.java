// Stand-in for the ksoap2 library (org.ksoap2): custom reader/writer for a mapped type.
// Written for this project from its callers.
package org.ksoap2.serialization;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * readInstance starts on the element's START_TAG and must leave the parser on its END_TAG.
 * writeInstance writes the element's content only (the envelope writes the tags around it).
 */
public interface Marshal {
	Object readInstance(XmlPullParser parser, String namespace, String name, PropertyInfo expected)
			throws IOException, XmlPullParserException;

	void writeInstance(XmlSerializer writer, Object instance) throws IOException;

	void register(SoapSerializationEnvelope envelope);
}
