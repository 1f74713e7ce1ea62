/*
 * Extends the process record with three nested objects and serializes as the "emrProcessVO"
 * element. Its own properties take the indexes right after the inherited ones (21, 22 and 23 with
 * the present base count). Every other index is passed to EmrProcess, so all four index methods
 * must use the same offset.
 */
package com.jallavex.ksoap.client.electronical.entity;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class EmrProcessVO extends EmrProcess{
	
	private EmrInstance emrInstance = null;// 个人信息
	
	public EmrInstance getEmrInstance() {
		return emrInstance;
	}

	public void setEmrInstance(EmrInstance emrInstance) {
		this.emrInstance = emrInstance;
	}


	private EmrInfo emrInfo = null;// 业务信息
	

	public EmrInfo getEmrInfo() {
		return emrInfo;
	}

	public void setEmrInfo(EmrInfo emrInfo) {
		this.emrInfo = emrInfo;
	}

	private EmrHuman emrHuman = null;// 人员信息
	

	public EmrHuman getEmrHuman() {
		return emrHuman;
	}

	public void setEmrHuman(EmrHuman emrHuman) {
		this.emrHuman = emrHuman;
	}

	@Override
	public void register(SoapSerializationEnvelope envelope) {
		envelope.addMapping (BaseObject.NAMESPACE, "emrProcessVO",this.getClass ());
		
		// Throwaway instances register the nested types' mappings on the same envelope so their
		// elements can be read back; the inherited "emrProcess" mapping is not added here.
		new EmrInstance().register (envelope);
		new EmrInfo().register (envelope);
		new EmrHuman().register (envelope);
	}

	@Override
	public int getPropertyCount() {
		return super.getPropertyCount()+3;
	}

	// Own properties follow the inherited ones; lower indexes go to the base class unchanged.
	@Override
	public Object getProperty(int prop) {
		// Example: prop 22 gives 22 - 21 = 1 and returns emrInfo, while prop 3 gives -18, which
		// falls to the default and returns beError from the base class.
		Object object = null;
		switch (prop - super.getPropertyCount ()){
		case 0: object = this.emrHuman;break;
		case 1: object = this.emrInfo;break;
		case 2: object = this.emrInstance;break;
		default: object = super.getProperty (prop); break;
		}
		return object;
	}

	@Override
	public void setProperty(int prop, Object value) {
		switch (prop - super.getPropertyCount ()){
		// Values are cast to the nested type, so they must already be deserialized objects; null
		// is stored as is.
		case 0: this.emrHuman = (EmrHuman)value; break;
		case 1: this.emrInfo = (EmrInfo)value; break;
		case 2: this.emrInstance = (EmrInstance)value; break;
		default: super.setProperty (prop, value); break;
		}
	}

	@Override
	public void getPropertyInfo(int prop, Hashtable properties, PropertyInfo propertyInfo) {
		propertyInfo.type = PropertyInfo.STRING_CLASS;
		switch (prop - super.getPropertyCount ()){
		case 0: propertyInfo.name = "emrHuman";propertyInfo.type = EmrHuman.class;  break;
		case 1: propertyInfo.name = "emrInfo";propertyInfo.type = EmrInfo.class;  break;
		case 2: propertyInfo.name = "emrInstance";propertyInfo.type = EmrInstance.class; break;
		default: super.getPropertyInfo (prop, properties, propertyInfo); break;
		}
	}
}
