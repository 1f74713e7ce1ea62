/*
 * Stand-in of the hospital's ECG web service: reads a SOAP 1.1 request (JDK DOM) and writes the
 * SOAP 1.1 reply or fault (kxml2 KXmlSerializer).
 */
package standin.server;

import org.kxml2.io.KXmlSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * One request: the header entries, and the body's operation element with its unqualified
 * parameter elements.
 */
final class SoapMessage {

    static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    final List<Element> headers = new ArrayList<>();
    /** Namespace of the operation element. */
    String namespace;
    /** Local name of the operation element, e.g. "login". */
    String operation;
    private Element operationElement;

    static SoapMessage parse(InputStream in) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Document doc = factory.newDocumentBuilder().parse(in);
        Element envelope = doc.getDocumentElement();
        if (!SOAP_ENV.equals(envelope.getNamespaceURI()) || !"Envelope".equals(envelope.getLocalName())) {
            throw new IOException("not a SOAP 1.1 envelope");
        }
        SoapMessage message = new SoapMessage();
        for (Element part : children(envelope)) {
            if ("Header".equals(part.getLocalName())) {
                message.headers.addAll(children(part));
            } else if ("Body".equals(part.getLocalName())) {
                List<Element> body = children(part);
                if (!body.isEmpty()) {
                    message.operationElement = body.get(0);
                    message.namespace = message.operationElement.getNamespaceURI();
                    message.operation = message.operationElement.getLocalName();
                }
            }
        }
        if (message.operation == null) {
            throw new IOException("empty SOAP body");
        }
        return message;
    }

    static List<Element> children(Element parent) {
        List<Element> list = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                list.add((Element) n);
            }
        }
        return list;
    }

    static Element child(Element parent, String localName) {
        if (parent == null) {
            return null;
        }
        for (Element e : children(parent)) {
            if (localName.equals(e.getLocalName())) {
                return e;
            }
        }
        return null;
    }

    /** The parameter element, or null when the client left it out (a null value). */
    Element param(String name) {
        return child(operationElement, name);
    }

    /** Text of a plain parameter, or null when it was left out. */
    String text(String name) {
        Element e = param(name);
        return e == null ? null : e.getTextContent();
    }

    /** Integer parameter, or null when left out or not a number. */
    Integer integer(String name) {
        String s = text(name);
        try {
            return s == null ? null : Integer.valueOf(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The child elements of an object parameter as name to text, in the order sent. */
    static Map<String, String> fields(Element object) {
        Map<String, String> map = new LinkedHashMap<>();
        if (object != null) {
            for (Element e : children(object)) {
                map.put(e.getLocalName(), e.getTextContent());
            }
        }
        return map;
    }

    // ------------------------------------------------------------------ reply

    /** An element of the reply, with text or children; its name has no namespace. */
    static final class Out {
        final String name;
        final String text;
        final List<Out> children = new ArrayList<>();

        Out(String name) {
            this(name, null);
        }

        Out(String name, String text) {
            this.name = name;
            this.text = text;
        }

        /** Adds a text child; null and empty values are left out. */
        Out add(String childName, Object value) {
            if (value != null && !"".equals(value.toString())) {
                children.add(new Out(childName, value.toString()));
            }
            return this;
        }

        Out add(Out child) {
            children.add(child);
            return this;
        }
    }

    /** The reply envelope: {namespace}responseName holding the given elements. */
    static byte[] reply(String namespace, String responseName, List<Out> content) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        KXmlSerializer s = new KXmlSerializer();
        s.setOutput(out, "UTF-8");
        s.startDocument("UTF-8", null);
        s.setPrefix("soap", SOAP_ENV);
        s.startTag(SOAP_ENV, "Envelope");
        s.startTag(SOAP_ENV, "Body");
        s.setPrefix("ns", namespace);
        s.startTag(namespace, responseName);
        for (Out o : content) {
            write(s, o);
        }
        s.endTag(namespace, responseName);
        s.endTag(SOAP_ENV, "Body");
        s.endTag(SOAP_ENV, "Envelope");
        s.endDocument();
        return out.toByteArray();
    }

    private static void write(KXmlSerializer s, Out o) throws IOException {
        s.startTag("", o.name);
        if (o.text != null) {
            s.text(o.text);
        }
        for (Out c : o.children) {
            write(s, c);
        }
        s.endTag("", o.name);
    }

    /** A SOAP 1.1 fault; faultcode is "Client" or "Server". */
    static byte[] fault(String faultcode, String faultstring) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        KXmlSerializer s = new KXmlSerializer();
        s.setOutput(out, "UTF-8");
        s.startDocument("UTF-8", null);
        s.setPrefix("soap", SOAP_ENV);
        s.startTag(SOAP_ENV, "Envelope");
        s.startTag(SOAP_ENV, "Body");
        s.startTag(SOAP_ENV, "Fault");
        s.startTag("", "faultcode").text("soap:" + faultcode).endTag("", "faultcode");
        s.startTag("", "faultstring").text(faultstring).endTag("", "faultstring");
        s.endTag(SOAP_ENV, "Fault");
        s.endTag(SOAP_ENV, "Body");
        s.endTag(SOAP_ENV, "Envelope");
        s.endDocument();
        return out.toByteArray();
    }
}
