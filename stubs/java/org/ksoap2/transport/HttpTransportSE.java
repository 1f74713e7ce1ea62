// Stand-in for the ksoap2 library (org.ksoap2): posts a SOAP envelope over HTTP with
// java.net.HttpURLConnection and parses the reply into it. Written for this project from its
// callers.
package org.ksoap2.transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import org.ksoap2.HeaderProperty;
import org.ksoap2.serialization.SoapSerializationEnvelope;

/**
 * One POST per call to the URL given, as text/xml (SOAP 1.1).
 */
public class HttpTransportSE {
	private static final int TIMEOUT_MILLIS = 20000;

	private final String url;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	/**
	 * Sends the envelope with the SOAPAction and the given extra headers (may be null), parses
	 * the reply (2xx, or a 500 carrying a Fault) into the envelope and returns the reply's
	 * headers in the order received (never null). Any other status is an IOException.
	 */
	public List call(String soapAction, SoapSerializationEnvelope envelope, List<HeaderProperty> headers)
			throws IOException, XmlPullParserException {
		ByteArrayOutputStream request = new ByteArrayOutputStream();
		KXmlSerializer writer = new KXmlSerializer();
		writer.setOutput(request, "UTF-8");
		writer.startDocument("utf-8", null);
		envelope.write(writer);
		writer.endDocument();
		writer.flush();
		byte[] body = request.toByteArray();

		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(TIMEOUT_MILLIS);
			connection.setReadTimeout(TIMEOUT_MILLIS);
			connection.setUseCaches(false);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("SOAPAction", soapAction);
			connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
			if (headers != null) {
				for (HeaderProperty header : headers) {
					connection.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			connection.setFixedLengthStreamingMode(body.length);
			OutputStream out = connection.getOutputStream();
			try {
				out.write(body);
			} finally {
				out.close();
			}

			int status = connection.getResponseCode();
			List<HeaderProperty> responseHeaders = new ArrayList<HeaderProperty>();
			for (int i = 0;; i++) {
				String key = connection.getHeaderFieldKey(i);
				String value = connection.getHeaderField(i);
				if (key == null && value == null) {
					break;
				}
				if (key != null) {
					responseHeaders.add(new HeaderProperty(key, value));
				}
			}

			InputStream in;
			if (status >= 200 && status < 300) {
				in = connection.getInputStream();
			} else if (status == HttpURLConnection.HTTP_INTERNAL_ERROR && connection.getErrorStream() != null) {
				in = connection.getErrorStream();
			} else {
				throw new IOException("HTTP " + status + " from " + url);
			}
			try {
				KXmlParser parser = new KXmlParser();
				parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
				parser.setInput(in, null);
				envelope.parse(parser);
			} finally {
				in.close();
			}
			return responseHeaders;
		} finally {
			connection.disconnect();
		}
	}
}
