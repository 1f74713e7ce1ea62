// Stand-in for the ksoap2 library (org.ksoap2): what an unmapped element holding only text
// is read as. Written for this project from its callers.
package org.ksoap2.serialization;

/**
 * The text of one element; toString() gives that text unchanged.
 */
public class SoapPrimitive {
	private final String value;

	public SoapPrimitive(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}
}
