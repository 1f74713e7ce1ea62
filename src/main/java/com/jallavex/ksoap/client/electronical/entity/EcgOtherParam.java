package com.jallavex.ksoap.client.electronical.entity;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;

/**
 * Four properties with fixed indices: 0 chkProgram, 1 chkType, 2 otherParams, 3 remoteHospitalId.
 * All property methods must use this order.
 */
public class EcgOtherParam extends BaseObject
{
	private String chkProgram;
	private String chkType;
	private Map<String, String> otherParams;
	private String remoteHospitalId;

	/**
	 * Gets the value of the remoteHospitalId property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getRemoteHospitalId() {
		return remoteHospitalId;
	}

	/**
	 * Sets the value of the remoteHospitalId property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setRemoteHospitalId(String value) {
		this.remoteHospitalId = value;
	}

	/**
	 * Gets the value of the chkType property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getChkType() {
		return chkType;
	}

	/**
	 * Sets the value of the chkType property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setChkType(String value) {
		this.chkType = value;
	}

	/**
	 * Gets the value of the chkProgram property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getChkProgram() {
		return chkProgram;
	}

	/**
	 * Sets the value of the chkProgram property.
	 * 
	 * @param chkProgram
	 *            allowed object is {@link String }
	 * 
	 */
	public void setChkProgram(String chkProgram) {
		this.chkProgram = chkProgram;
	}

	/**
	 * Gets the value of the otherParams property.
	 * 
	 * @return possible object is {@link Map }
	 * 
	 */
	public Map<String, String> getOtherParams() {
		return otherParams;
	}

	/**
	 * Sets the value of the otherParams property.
	 * 
	 * @param otherParams
	 *            allowed object is {@link Map }
	 * 
	 */
	public void setOtherParams(Map<String, String> otherParams) {
		this.otherParams = otherParams;
	}

	@Override
	public void register(SoapSerializationEnvelope envelope)
	{
		envelope.addMapping(BaseObject.NAMESPACE, "ecgOtherParam", getClass());
	}

	@Override
	public int getPropertyCount()
	{
		return 4;
	}

	@Override
	public Object getProperty(int index) {
		Object ret;
		switch (index) {
			case 0:
				ret = chkProgram;
	            break;
	        case 1:
	        	ret = chkType;
	        	break;
	        case 2:
	        	ret = otherParams;
	        	break;
	        case 3:
	        	ret = remoteHospitalId;
	        	break;
	        default:
	        	ret = null;
	        	break;
		}
		return ret;
	}

	@Override
	public void setProperty(int index, Object value) {
		// String fields are set through toString, so a null value throws NullPointerException.
		// Indices outside 0 to 3 are ignored.
		switch (index) {
		case 0:
			chkProgram = value.toString();
			break;
		case 1:
			chkType = value.toString();
			break;
		case 2:
			@SuppressWarnings("unchecked")
			Map<String, String> otherParams = (Map<String, String>) value; 
			this.otherParams = otherParams;
			break;
		case 3:
			remoteHospitalId = value.toString();
			break;
		}
		
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		// Every index defaults to String. Only index 2 overrides the type.
		info.type = PropertyInfo.STRING_CLASS;
		switch(index){
		case 0:
			info.name="chkProgram";
			break;
		case 1:
			info.name="chkType";
			break;
		case 2:
			info.name="otherParams";
			info.type=OtherParams.class;
			break;
		
		case 3:
			info.name="remoteHospitalId";
			break;
		}
		
	}
	/**
	 * Inner (non-static) class, so each instance needs an enclosing EcgOtherParam. Every entry is
	 * written as one property named "entry", so the property count equals the number of entries.
	 */
	public class OtherParams extends BaseObject {
		private List<Entry>	entries;

        public List<Entry> getEntries()
        {
        	// Creates an empty list on first access, so getPropertyCount returns 0 rather than
        	// failing when nothing was set.
        	if(entries==null)
        		entries=new ArrayList<Entry>();
            return this.entries;
        }

        void setEntries(List<Entry> es){
        	entries=es;
        }
		
		@Override
		public void register(SoapSerializationEnvelope envelope){
			envelope.addMapping(BaseObject.NAMESPACE, "otherParams", getClass());
		}
		
		@Override
		public Object getProperty(int index) {
			// Reads the field directly. Precondition: entries must already exist, through
			// getEntries or setEntries, or this throws NullPointerException. Indices at or past
			// the end return null.
			if(index<entries.size()){
				return entries.get(index);
			}
			return null;
		}

		@Override
		public int getPropertyCount() {
			return getEntries().size();
		}

		@SuppressWarnings("rawtypes")
		@Override
		public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
			// Indices at or past the end leave info unchanged.
			if(index<entries.size()){
			info.type =Entry.class;	
			info.name="entry";
			}
		}

		@Override
		public void setProperty(int index, Object value) {
		}
	}
	/**
	 * A key/value pair written as two String properties: key at index 0 and value at index 1.
	 */
	public class Entry extends BaseObject {
		private String key;
		private String value;
		
		public Entry(String key,String value){
			this.key=key;
			this.value=value;
		}
		@Override
		public Object getProperty(int i) {
			Object ret;
			switch(i){
			case 0:
				ret=key;
				break;
			case 1:
				ret=value;
				break;
			default:
				ret=null;
				break;
			}
			return ret;
		}

		@Override
		public int getPropertyCount() {
			return 2;
		}

		@SuppressWarnings("rawtypes")
		@Override
		public void getPropertyInfo(int i, Hashtable hashtable, PropertyInfo info) {
			// Indices other than 0 and 1 leave info unchanged.
			switch(i){
			case 0:
				info.type=PropertyInfo.STRING_CLASS;
				info.name="key";
				break;
			case 1:
				info.type=PropertyInfo.STRING_CLASS;
				info.name="value";
				break;
			}	
		}

		@Override
		public void register(SoapSerializationEnvelope envelope) {
			envelope.addMapping(BaseObject.NAMESPACE, "entry", getClass());
		}

		@Override
		public void setProperty(int index, Object value) {
		}
		
	}
}
