// Stand-in for the ksoap2 library (org.ksoap2): the SOAP 1.1 envelope with type mappings.
// Writes headerOut and bodyOut, parses a reply into bodyIn. Written for this project from its
// callers.
package org.ksoap2.serialization;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import org.ksoap2.SoapFault;

/**
 * Mappings: (namespace, name) -> class or Marshal, and class -> {namespace, name, class, marshal}.
 * Writing: each non-null property becomes an element named after it; a value whose class is
 * mapped to a Marshal is written by that marshal, a KvmSerializable by its properties, anything
 * else as its toString() text. Reading: a property element is converted to the declared type
 * (String, Integer, Long, or a mapped class / marshal); an unmapped element becomes a SoapObject
 * (if it has child elements) or a SoapPrimitive (text only).
 */
public class SoapSerializationEnvelope {
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
	public static final String XSD = "http://www.w3.org/2001/XMLSchema";

	public Object bodyOut;
	public Object bodyIn;
	public Element[] headerOut;
	public boolean dotNet;
	public boolean implicitTypes;
	public boolean skipNullProperties;
	public boolean avoidExceptionForUnknownProperty;

	private final Map<String, Object> qNameToClass = new HashMap<String, Object>();
	private final Map<Class, Object[]> classToQName = new HashMap<Class, Object[]>();

	public SoapSerializationEnvelope(int version) {
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	public void addMapping(String namespace, String name, Class clazz) {
		addMapping(namespace, name, clazz, null);
	}

	public void addMapping(String namespace, String name, Class clazz, Marshal marshal) {
		qNameToClass.put(key(namespace, name), marshal == null ? clazz : marshal);
		classToQName.put(clazz, new Object[] { namespace, name, clazz, marshal });
	}

	/**
	 * {namespace, name, class, marshal} of the mapping for the instance's class (or of type, a
	 * Class, when instance is null); for an unmapped class {null, null, class, null}.
	 */
	public Object[] getInfo(Object type, Object instance) {
		Class clazz = instance != null ? instance.getClass() : (Class) type;
		Object[] info = classToQName.get(clazz);
		if (info != null) {
			return info.clone();
		}
		return new Object[] { null, null, clazz, null };
	}

	/**
	 * The reply: a Fault is thrown; a KvmSerializable gives null for no property, its only
	 * property for one, a Vector of all for more; anything else is returned as it is.
	 */
	public Object getResponse() throws SoapFault {
		if (bodyIn instanceof SoapFault) {
			throw (SoapFault) bodyIn;
		}
		if (bodyIn instanceof KvmSerializable) {
			KvmSerializable ks = (KvmSerializable) bodyIn;
			int count = ks.getPropertyCount();
			if (count == 0) {
				return null;
			}
			if (count == 1) {
				return ks.getProperty(0);
			}
			Vector<Object> all = new Vector<Object>();
			for (int i = 0; i < count; i++) {
				all.add(ks.getProperty(i));
			}
			return all;
		}
		return bodyIn;
	}

	// ---------------------------------------------------------------- writing

	/** Writes the whole envelope: Header with every headerOut element, Body with bodyOut. */
	public void write(XmlSerializer writer) throws IOException {
		writer.setPrefix("v", ENV);
		writer.startTag(ENV, "Envelope");
		writer.startTag(ENV, "Header");
		if (headerOut != null) {
			for (Element element : headerOut) {
				element.write(writer);
			}
		}
		writer.endTag(ENV, "Header");
		writer.startTag(ENV, "Body");
		if (bodyOut instanceof SoapObject) {
			SoapObject body = (SoapObject) bodyOut;
			writer.startTag(body.getNamespace(), body.getName());
			writeObjectBody(writer, body);
			writer.endTag(body.getNamespace(), body.getName());
		}
		writer.endTag(ENV, "Body");
		writer.endTag(ENV, "Envelope");
	}

	/** Writes one element per property of obj (null ones skipped, or xsi:nil if not skipping). */
	public void writeObjectBody(XmlSerializer writer, KvmSerializable obj) throws IOException {
		int count = obj.getPropertyCount();
		for (int i = 0; i < count; i++) {
			PropertyInfo info = new PropertyInfo();
			obj.getPropertyInfo(i, null, info);
			Object value = obj.getProperty(i);
			if (value == null && skipNullProperties) {
				continue;
			}
			writer.startTag(info.namespace, info.name);
			if (value == null) {
				writer.attribute(XSI, "nil", "true");
			} else {
				writeValue(writer, value);
			}
			writer.endTag(info.namespace, info.name);
		}
	}

	private void writeValue(XmlSerializer writer, Object value) throws IOException {
		Marshal marshal = (Marshal) getInfo(null, value)[3];
		if (marshal != null) {
			marshal.writeInstance(writer, value);
		} else if (value instanceof KvmSerializable) {
			writeObjectBody(writer, (KvmSerializable) value);
		} else {
			writer.text(value.toString());
		}
	}

	// ---------------------------------------------------------------- reading

	/** Parses a whole reply envelope (parser before the document start) into bodyIn. */
	public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
		bodyIn = null;
		parser.nextTag();
		parser.require(XmlPullParser.START_TAG, ENV, "Envelope");
		parser.nextTag();
		if (ENV.equals(parser.getNamespace()) && "Header".equals(parser.getName())) {
			skipElement(parser);
			parser.nextTag();
		}
		parser.require(XmlPullParser.START_TAG, ENV, "Body");
		if (parser.nextTag() == XmlPullParser.START_TAG) {
			if (ENV.equals(parser.getNamespace()) && "Fault".equals(parser.getName())) {
				bodyIn = readFault(parser);
			} else {
				bodyIn = readElement(parser);
			}
			parser.nextTag();
		}
		parser.require(XmlPullParser.END_TAG, ENV, "Body");
		parser.nextTag();
		parser.require(XmlPullParser.END_TAG, ENV, "Envelope");
	}

	/**
	 * Reads the element at the parser (a START_TAG) as the class or marshal mapped to
	 * (namespace, name), leaving the parser on its END_TAG. Without such a mapping the element is
	 * skipped and null returned.
	 */
	public Object readInstance(XmlPullParser parser, String namespace, String name, PropertyInfo expected)
			throws IOException, XmlPullParserException {
		Object mapped = qNameToClass.get(key(namespace, name));
		if (mapped == null) {
			skipElement(parser);
			return null;
		}
		if (mapped instanceof Marshal) {
			return ((Marshal) mapped).readInstance(parser, namespace, name, expected);
		}
		Object obj;
		try {
			obj = ((Class) mapped).newInstance();
		} catch (InstantiationException e) {
			throw new RuntimeException("cannot create " + mapped, e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException("cannot create " + mapped, e);
		}
		if (!(obj instanceof KvmSerializable)) {
			throw new RuntimeException(mapped + " is not KvmSerializable");
		}
		readSerializable(parser, (KvmSerializable) obj);
		return obj;
	}

	/** Fills obj from the child elements of the current element, matched by property name. */
	private void readSerializable(XmlPullParser parser, KvmSerializable obj)
			throws IOException, XmlPullParserException {
		while (parser.nextTag() != XmlPullParser.END_TAG) {
			String name = parser.getName();
			PropertyInfo info = null;
			int index = -1;
			int count = obj.getPropertyCount();
			for (int i = 0; i < count; i++) {
				PropertyInfo candidate = new PropertyInfo();
				obj.getPropertyInfo(i, null, candidate);
				if (name.equals(candidate.name)) {
					info = candidate;
					index = i;
					break;
				}
			}
			if (info == null) {
				if (!avoidExceptionForUnknownProperty) {
					throw new RuntimeException("Unknown Property: " + name);
				}
				skipElement(parser);
			} else if (isNil(parser)) {
				skipElement(parser);
			} else {
				obj.setProperty(index, readProperty(parser, info));
			}
		}
	}

	/** Converts the current element to info.type. */
	private Object readProperty(XmlPullParser parser, PropertyInfo info)
			throws IOException, XmlPullParserException {
		if (info.type == String.class) {
			return parser.nextText();
		}
		if (info.type == Integer.class) {
			return Integer.valueOf(parser.nextText().trim());
		}
		if (info.type == Long.class) {
			return Long.valueOf(parser.nextText().trim());
		}
		Object[] mapping = info.type instanceof Class ? classToQName.get(info.type) : null;
		if (mapping != null) {
			return readInstance(parser, (String) mapping[0], (String) mapping[1], info);
		}
		return readGeneric(parser);
	}

	/** Reads the current element by its own (namespace, name): mapped if so, else generic. */
	private Object readElement(XmlPullParser parser) throws IOException, XmlPullParserException {
		if (qNameToClass.containsKey(key(parser.getNamespace(), parser.getName()))) {
			return readInstance(parser, parser.getNamespace(), parser.getName(), null);
		}
		return readGeneric(parser);
	}

	/** SoapObject of the children if the element has child elements, else SoapPrimitive of its text. */
	private Object readGeneric(XmlPullParser parser) throws IOException, XmlPullParserException {
		String namespace = parser.getNamespace();
		String name = parser.getName();
		SoapObject object = null;
		StringBuilder text = new StringBuilder();
		int event;
		while ((event = parser.next()) != XmlPullParser.END_TAG) {
			if (event == XmlPullParser.TEXT) {
				text.append(parser.getText());
			} else if (event == XmlPullParser.START_TAG) {
				if (object == null) {
					object = new SoapObject(namespace, name);
				}
				PropertyInfo child = new PropertyInfo();
				child.namespace = parser.getNamespace();
				child.name = parser.getName();
				if (isNil(parser)) {
					skipElement(parser);
				} else {
					child.setValue(readElement(parser));
				}
				object.addProperty(child);
			}
		}
		if (object != null) {
			return object;
		}
		return new SoapPrimitive(text.toString());
	}

	private SoapFault readFault(XmlPullParser parser) throws IOException, XmlPullParserException {
		String faultstring = null;
		while (parser.nextTag() != XmlPullParser.END_TAG) {
			if ("faultstring".equals(parser.getName())) {
				faultstring = parser.nextText();
			} else {
				skipElement(parser);
			}
		}
		return new SoapFault(faultstring);
	}

	private static boolean isNil(XmlPullParser parser) {
		String nil = parser.getAttributeValue(XSI, "nil");
		return "true".equals(nil) || "1".equals(nil);
	}

	/** From a START_TAG to its matching END_TAG. */
	private static void skipElement(XmlPullParser parser) throws IOException, XmlPullParserException {
		int depth = 1;
		while (depth > 0) {
			int event = parser.next();
			if (event == XmlPullParser.START_TAG) {
				depth++;
			} else if (event == XmlPullParser.END_TAG) {
				depth--;
			}
		}
	}

	private static String key(String namespace, String name) {
		return "{" + (namespace == null ? "" : namespace) + "}" + name;
	}
}
