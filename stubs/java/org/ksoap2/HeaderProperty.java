// Stand-in for the ksoap2 library (org.ksoap2): one HTTP header, as sent with or received by
// transport.HttpTransportSE. Written for this project from its callers.
package org.ksoap2;

/**
 * One HTTP header line: name and value.
 */
public class HeaderProperty {
	private final String key;
	private final String value;

	public HeaderProperty(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}
