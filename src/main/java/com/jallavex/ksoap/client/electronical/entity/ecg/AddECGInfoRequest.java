/*
 * Writes an ECG add request's nested objects as SOAP XML through the ksoap2 envelope, and reads
 * nothing back. register stores the envelope and maps four entity classes to this marshal under
 * one qualified name, so values of those classes, nested ones included, come back through
 * writeInstance. For each property, writeInstance uses a registered marshal, repeated elements for
 * a List, an entry list for a Map, or plain text.
 */
package com.jallavex.ksoap.client.electronical.entity.ecg;

import com.jallavex.ksoap.client.electronical.ecg.ObjectFactory;
import com.jallavex.ksoap.client.electronical.entity.EcgFileInfo;
import com.jallavex.ksoap.client.electronical.entity.EcgOtherParam;
import com.jallavex.ksoap.client.electronical.entity.EmrHuman;
import com.jallavex.ksoap.client.electronical.entity.EmrInfo;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class AddECGInfoRequest implements Marshal{

	/**
	 * Set only in register; writeInstance dereferences it, so register must run on the same
	 * envelope before any write.
	 */
	SoapSerializationEnvelope envelope;

	@Override
	public Object readInstance(XmlPullParser parser, String namespace,
			String name, PropertyInfo expected) throws IOException,
			XmlPullParserException {
		// Reading is not supported; the envelope gets null for any element mapped here.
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
				// One PropertyInfo is reused for every index, so its name and namespace belong to
				// the current property only.
				obj.getPropertyInfo(i, null, propertyInfo);
				Object objValue = obj.getProperty(i);
				// 取得节点的Mapping
				if (objValue != null) {
          // getInfo looks the value up by its class, and slot 3 holds the registered marshal, so
          // an EmrInfo, EmrHuman, EcgFileInfo or EcgOtherParam property recurses into this method
          // inside its own property tag.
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
          else if(objValue instanceof Map) {
            writer.startTag(propertyInfo.namespace, propertyInfo.name);
            Map<String, String> map = (Map<String, String>) objValue;
            EcgOtherParam otherParams = new EcgOtherParam();
            EcgOtherParam.OtherParams others = otherParams.new OtherParams();
            if (otherParams != null) {
              for (String key : map.keySet()) {
                if (map.get(key) != null)
                  others.getEntries().add(otherParams.new Entry(key, map.get(key).toString()));
              }
            }
            envelope.writeObjectBody(writer, others);
            writer.endTag(propertyInfo.namespace, propertyInfo.name);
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
		// All four mappings share the AddECGInfo namespace and local name and differ only by
		// class, which is what getInfo matches while writing.
		envelope.addMapping(
				ObjectFactory.AddECGInfo_QNAME.getNamespaceURI(),
				ObjectFactory.AddECGInfo_QNAME.getLocalPart(),
				EmrInfo.class, this);
    envelope.addMapping(
            ObjectFactory.AddECGInfo_QNAME.getNamespaceURI(),
            ObjectFactory.AddECGInfo_QNAME.getLocalPart(),
            EmrHuman.class, this);
    envelope.addMapping(
            ObjectFactory.AddECGInfo_QNAME.getNamespaceURI(),
            ObjectFactory.AddECGInfo_QNAME.getLocalPart(),
            EcgFileInfo.class, this);
    envelope.addMapping(
            ObjectFactory.AddECGInfo_QNAME.getNamespaceURI(),
            ObjectFactory.AddECGInfo_QNAME.getLocalPart(),
            EcgOtherParam.class, this);
	}

	public AddECGInfoRequest() {
	}
}
