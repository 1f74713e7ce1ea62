// Stand-in for the ksoap2 library (wporg.ksoap2): what an unmapped element holding only text
// is read as. Written for this project from its callers.
package wporg.ksoap2.serialization;

/**
 * The text of one element; toString() gives that text unchanged.
 */
public class SoapPrimitive {
	private final String namespace;
	private final String name;
	private final String value;

	public SoapPrimitive(String namespace, String name, String value) {
		this.namespace = namespace;
		this.name = name;
		this.value = value;
	}

	public String getNamespace() {
		return namespace;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return value;
	}
}
