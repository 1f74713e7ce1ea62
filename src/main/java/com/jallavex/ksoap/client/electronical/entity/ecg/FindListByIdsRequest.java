/*
 * Writes a find-by-ids request as SOAP XML and reads nothing back. register stores the envelope
 * and maps EcgIds to this marshal. writeInstance then emits one element per non-null property of a
 * KvmSerializable, through a registered marshal, as repeated elements for a List, or as text.
 */
package com.jallavex.ksoap.client.electronical.entity.ecg;

import com.jallavex.ksoap.client.electronical.ecg.ObjectFactory;
import com.jallavex.ksoap.client.electronical.entity.EcgIds;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class FindListByIdsRequest implements Marshal{

	/**
	 * Assigned only in register, which must run before writeInstance uses it.
	 */
	SoapSerializationEnvelope envelope;

	@Override
	public Object readInstance(XmlPullParser parser, String namespace,
			String name, PropertyInfo expected) throws IOException,
			XmlPullParserException {
		// Read side unused; the envelope receives null.
		return null;
	}

	@Override
	public void writeInstance(XmlSerializer writer, Object instance)
			throws IOException {
		if (instance instanceof KvmSerializable)// 首先判断是基本类型还是对象
		{
			KvmSerializable obj = (KvmSerializable) instance;
			int cnt = obj.getPropertyCount();
			PropertyInfo propertyInfo = new PropertyInfo();
			for (int i = 0; i < cnt; i++) {
				obj.getPropertyInfo(i, null, propertyInfo);
				Object objValue = obj.getProperty(i);
				// 取得节点的Mapping
				if (objValue != null) {
					// Slot 3 of getInfo's result is the marshal registered for the value's class,
					// so a nested EcgIds property comes back through this method, wrapped in its
					// property element.
					Object[] qName = envelope.getInfo(null, objValue);
					if(qName[3] != null){
						writer.startTag(propertyInfo.namespace, propertyInfo.name);
						((Marshal) qName[3]).writeInstance(writer, objValue);
						writer.endTag(propertyInfo.namespace, propertyInfo.name);
					}
					else if(objValue instanceof List){
						List list = (List) objValue;
						Iterator it = list.iterator();
						while(it.hasNext()){
							Object o = it.next();
							writer.startTag(propertyInfo.namespace, propertyInfo.name);
							if (o instanceof KvmSerializable) {
								envelope.writeObjectBody(writer, (KvmSerializable)o);
							} else {
								writer.text(o.toString());
							}
							writer.endTag(propertyInfo.namespace, propertyInfo.name);
						}
					}
					else{
						writer.startTag(propertyInfo.namespace, propertyInfo.name);
						writer.text(objValue.toString());
						writer.endTag(propertyInfo.namespace, propertyInfo.name);
					}

				}

			}
		}

	}

	@Override
	public void register(SoapSerializationEnvelope envelope) {
		this.envelope = envelope;
		envelope.addMapping(
				ObjectFactory.FindListByIds_QNAME.getNamespaceURI(),
				ObjectFactory.FindListByIds_QNAME.getLocalPart(),
				EcgIds.class, this);
	}

}
