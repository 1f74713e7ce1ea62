// Stand-in for the ksoap2 library (org.ksoap2): reads and writes java.util.Date as
// xsd:dateTime text. Written for this project from its callers.
package org.ksoap2.serialization;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Writes UTC with milliseconds ("2024-05-01T08:30:00.000Z"). Reads
 * yyyy-MM-ddTHH:mm:ss[.fraction][Z|+hh:mm|-hh:mm]; text without a zone is taken as UTC.
 */
public class MarshalDate implements Marshal {
	private static final Pattern DATE_TIME = Pattern.compile(
			"(-?\\d{4,})-(\\d{2})-(\\d{2})T(\\d{2}):(\\d{2}):(\\d{2})(?:\\.(\\d+))?(Z|[+-]\\d{2}:?\\d{2})?");

	@Override
	public Object readInstance(XmlPullParser parser, String namespace, String name, PropertyInfo expected)
			throws IOException, XmlPullParserException {
		String text = parser.nextText().trim();
		Matcher m = DATE_TIME.matcher(text);
		if (!m.matches()) {
			throw new XmlPullParserException("not an xsd:dateTime: " + text, parser, null);
		}
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		c.clear();
		c.set(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)) - 1, Integer.parseInt(m.group(3)),
				Integer.parseInt(m.group(4)), Integer.parseInt(m.group(5)), Integer.parseInt(m.group(6)));
		String fraction = m.group(7);
		if (fraction != null) {
			c.set(Calendar.MILLISECOND, Integer.parseInt((fraction + "00").substring(0, 3)));
		}
		long millis = c.getTimeInMillis();
		String zone = m.group(8);
		if (zone != null && !"Z".equals(zone)) {
			String digits = zone.substring(1).replace(":", "");
			int offsetMinutes = Integer.parseInt(digits.substring(0, 2)) * 60 + Integer.parseInt(digits.substring(2));
			millis -= (zone.charAt(0) == '-' ? -offsetMinutes : offsetMinutes) * 60000L;
		}
		return new Date(millis);
	}

	@Override
	public void writeInstance(XmlSerializer writer, Object instance) throws IOException {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		c.setTime((Date) instance);
		writer.text(String.format(java.util.Locale.US, "%04d-%02d-%02dT%02d:%02d:%02d.%03dZ",
				c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
				c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND),
				c.get(Calendar.MILLISECOND)));
	}

	@Override
	public void register(SoapSerializationEnvelope envelope) {
		envelope.addMapping(SoapSerializationEnvelope.XSD, "dateTime", Date.class, this);
	}
}
