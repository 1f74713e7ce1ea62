// Stand-in for the ksoap2 library (org.ksoap2): an object the envelope reads and writes
// property by property. Written for this project from its callers.
package org.ksoap2.serialization;

import java.util.Hashtable;

/**
 * Indexed properties 0..getPropertyCount()-1; getPropertyInfo fills in the name and type of one.
 */
public interface KvmSerializable {
	Object getProperty(int index);

	int getPropertyCount();

	void setProperty(int index, Object value);

	@SuppressWarnings("rawtypes")
	void getPropertyInfo(int index, Hashtable properties, PropertyInfo info);
}
