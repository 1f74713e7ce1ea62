/*
 * Builds and sends one SOAP call over HTTP with ksoap2 and carries a session cookie from one call
 * to the next. Subclasses supply the endpoint URL, the SOAP header elements, the cookie storage
 * and the type mappings. doServiceWithCookie turns a list of PropertyInfo into the request body
 * and registers mappings for the operation. It then sends the request, stores any Set-Cookie
 * header it gets back through setHeaderCookie, and returns the parsed response. Because of that, a
 * cookie received on one call goes out on a later call made with setCookie true.
 */
package com.jallavex.ksoap.client.electronical;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.namespace.QName;

import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParserException;

import org.ksoap2.HeaderProperty;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public abstract class BaseService {

	public String loginErrorStr = "AUTH SOAP USER ERROR.";
	public String tokenErrorStr = "AUTH SOAP TOKEN ERROR.";
	public String versionErrorStr = "VERSION LOWER ERROR.";

	abstract public String getWSDL();

	abstract public Element[] getHeader();

	abstract public void setHeaderCookie(String headerCookie);

	abstract public String getHeaderCookie();

	/**
	 * Called once for each request, after the request body is set and before the call is sent, so
	 * the mappings for the operation's custom types are in place when the response is parsed.
	 */
	abstract public void registerObjects(SoapSerializationEnvelope envelope, QName operationName);

	/**
	 * setCookie only decides whether the stored cookie is sent; a Set-Cookie header in the
	 * response is stored either way, and transport or parse failures propagate as the declared
	 * exceptions.
	 */
	protected Object doServiceWithCookie(QName operationName, List<PropertyInfo> propertyInfoList, boolean setCookie) throws IOException, XmlPullParserException {

		SoapObject soapObject = new SoapObject(operationName.getNamespaceURI(), operationName.getLocalPart());
		PropertyInfo propertyInfo = null;
		for (Iterator iterator = propertyInfoList.iterator(); iterator.hasNext();) {
			propertyInfo = (PropertyInfo) iterator.next();
			// Properties with a null value are left out of the request entirely instead of being
			// sent as empty elements.
			if (propertyInfo.getValue() == null) {
				continue;
			}
			// 字符串类型只按名称和值添加，其他类型添加完整的属性信息
			else {
				// This is a reference comparison against PropertyInfo.STRING_CLASS, so only
				// properties whose type was set to that exact object take the name-and-value path.
				if (propertyInfo.type == PropertyInfo.STRING_CLASS) {
					soapObject.addProperty(propertyInfo.getName(), propertyInfo.getValue());
				}
				else {
					soapObject.addProperty(propertyInfo);
				}
			}
		}

		HttpTransportSE ht = new HttpTransportSE(getWSDL());

		// 设置是否调用的是.Net开发的WebService,设置元素的隐式类型
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(110);
		envelope.bodyOut = ht;// 设置HttpTransportSE对象
		envelope.dotNet = false;
		envelope.implicitTypes = true;// 设置该SoapSerializationEnvelope为隐式
		// 加入headerout
		envelope.headerOut = getHeader();

		// 当某属性不存在时跳过
		envelope.skipNullProperties = true;
		envelope.avoidExceptionForUnknownProperty = true;

		// 设置需要调用的WebService接口需要传递的参数
		envelope.setOutputSoapObject(soapObject);

		// 序列化用户自定义对象（JavaBean）
		registerObjects(envelope, operationName);

		List<HeaderProperty> headerProperties = null;
		String cookieStr = getHeaderCookie();
		// With a null or empty cookie, headerProperties stays null and no cookie header is sent.
		if (setCookie && cookieStr != null && !"".equals(cookieStr)) {
			headerProperties = new ArrayList<HeaderProperty>();
			HeaderProperty cookie = new HeaderProperty("cookie", cookieStr);
			headerProperties.add(cookie);
		}

		// 调用WebService
		List respHeader = ht.call(operationName.getNamespaceURI() + "/" + operationName.getLocalPart(), envelope, headerProperties);

		HeaderProperty hp = null;
		// The key must match "Set-Cookie" exactly, and each match overwrites the stored cookie, so
		// when there are several the last one wins.
		for (Iterator iter = respHeader.iterator(); iter.hasNext();) {
			hp = (HeaderProperty) iter.next();
			String keyStr = hp.getKey();
			if ("Set-Cookie".equals(keyStr)) {
				setHeaderCookie(hp.getValue());
			}
		}

		// 处理接收到的响应
		return envelope.getResponse();
	}

	/**
	 * The result goes into the list for doServiceWithCookie, where a null value means the property
	 * is not sent.
	 */
	protected PropertyInfo createPropertyInfo(String key, Object value, String namespace, Object type) {
		PropertyInfo propertyInfo = new PropertyInfo();
		propertyInfo.setName(key);
		propertyInfo.setValue(value);
		propertyInfo.setType(type);
		return propertyInfo;
	}

}
