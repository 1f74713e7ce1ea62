// Stand-in for the ksoap2 library (org.ksoap2): name, namespace, type and value of one
// property. Written for this project from its callers.
package org.ksoap2.serialization;

import java.util.Vector;

/**
 * A null namespace means an unqualified element.
 */
public class PropertyInfo {
	public static final Class OBJECT_CLASS = Object.class;
	public static final Class STRING_CLASS = String.class;
	public static final Class INTEGER_CLASS = Integer.class;
	public static final Class LONG_CLASS = Long.class;
	public static final Class VECTOR_CLASS = Vector.class;

	public String name;
	public String namespace;
	public Object type = OBJECT_CLASS;
	protected Object value;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public void setType(Object type) {
		this.type = type;
	}
}
