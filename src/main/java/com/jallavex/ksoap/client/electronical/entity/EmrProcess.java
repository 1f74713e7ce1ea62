/*
 * Carries a flat record of 21 values (string identifiers, Integer flags and counters, dates and
 * user names) and exposes them by index so a ksoap2 SoapSerializationEnvelope can write and read
 * it as the "emrProcess" element. getProperty, setProperty and getPropertyInfo share one index
 * scheme, and getPropertyCount must equal the number of indexes they handle. Indexes 0 to 19
 * follow alphabetical field order and 20 is offlineCreateTime. register has to be called on the
 * envelope before parsing so the element name resolves to this class. The getters and setters are
 * plain field access with no checks.
 */
package com.jallavex.ksoap.client.electronical.entity;

import java.util.Date;
import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class EmrProcess extends BaseObject  {
	private String id;
	
	private String preId;
	
	private String emrInstanceId;
	
	private String hospitalId;
	
	private String dictNodeCode;
	
	/**
	 * The Integer fields are boxed and may be null; getProperty then passes null on, whereas
	 * setProperty only ever stores a parsed value.
	 */
	private Integer beWaiting;
	
	private Integer beRunning;
	
	private Integer beDone;
	
	private Integer beAudit;
	
	private Integer orderNum;
	
	private Integer state;
	
	/**
	* 代理超时时长
	**/
	private Integer proxyDelay;
	
	/**
	* 是否允许自动代理
	**/
	private Integer autoProxy;
	
	private Date createTime;
	
	private Date updateTime;
	
	private String createUser;
	
	private String updateUser;
	
	private Integer beError;
	
	/**
	 * Kept as a separate string property next to updateTime; this class never keeps the two in
	 * step, so setting one leaves the other unchanged.
	 */
	private String updateTimeStr;
	
	private Integer beTransfer;
	
	/**
	* 离线端创建时间
	**/
	private Date offlineCreateTime;
	public Integer getBeAudit() {
		return beAudit;
	}

	public void setBeAudit(Integer beAudit) {
		this.beAudit = beAudit;
	}
	public String getUpdateTimeStr() {
		return updateTimeStr;
	}

	public void setUpdateTimeStr(String updateTimeStr) {
		this.updateTimeStr = updateTimeStr;
	}

	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}

	public String getPreId() {
		return preId;
	}

	public void setPreId(String preId) {
		this.preId = preId;
	}

	public String getEmrInstanceId() {
		return emrInstanceId;
	}

	public void setEmrInstanceId(String emrInstanceId) {
		this.emrInstanceId = emrInstanceId;
	}

	public String getHospitalId() {
		return hospitalId;
	}

	public void setHospitalId(String hospitalId) {
		this.hospitalId = hospitalId;
	}

	public String getDictNodeCode() {
		return dictNodeCode;
	}

	public void setDictNodeCode(String dictNodeCode) {
		this.dictNodeCode = dictNodeCode;
	}

	public Integer getBeWaiting() {
		return beWaiting;
	}

	public void setBeWaiting(Integer beWaiting) {
		this.beWaiting = beWaiting;
	}

	public Integer getBeRunning() {
		return beRunning;
	}

	public void setBeRunning(Integer beRunning) {
		this.beRunning = beRunning;
	}

	public Integer getBeDone() {
		return beDone;
	}

	public void setBeDone(Integer beDone) {
		this.beDone = beDone;
	}

	public Integer getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(Integer orderNum) {
		this.orderNum = orderNum;
	}

	public Integer getState() {
		return state;
	}
	
	public void setState(Integer state) {
		this.state = state;
	}
	
	public Integer getProxyDelay() {
		return proxyDelay;
	}
	
	public void setProxyDelay(Integer proxyDelay) {
		this.proxyDelay = proxyDelay;
	}
	
	public Integer getAutoProxy() {
		return autoProxy;
	}
	
	public void setAutoProxy(Integer autoProxy) {
		this.autoProxy = autoProxy;
	}
	
	public Date getCreateTime() {
		return createTime;
	}
	
	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public Date getUpdateTime() {
		return updateTime;
	}
	
	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}
	
	public String getCreateUser() {
		return createUser;
	}
	
	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}
	
	public String getUpdateUser() {
		return updateUser;
	}
	
	public void setUpdateUser(String updateUser) {
		this.updateUser = updateUser;
	}

	public Integer getBeError() {
		return beError;
	}

	public void setBeError(Integer beError) {
		this.beError = beError;
	}

	public Integer getBeTransfer() {
		return beTransfer;
	}

	public void setBeTransfer(Integer beTransfer) {
		this.beTransfer = beTransfer;
	}

	public Date getOfflineCreateTime() {
		return offlineCreateTime;
	}

	public void setOfflineCreateTime(Date offlineCreateTime) {
		this.offlineCreateTime = offlineCreateTime;
	}

	
	@Override
	public void register(SoapSerializationEnvelope envelope) {
		// Maps the element name to this.getClass(), the runtime class, so a subclass that did not
		// override register would have the name bound to the subclass instead.
		envelope.addMapping (BaseObject.NAMESPACE, "emrProcess",this.getClass ());
	}

	@Override
	public int getPropertyCount() {
		// Must match the cases below. EmrProcessVO uses this count as the offset for its own
		// properties, so raising it here shifts every subclass index; for example, emrHuman would
		// move from 21 to 22.
		return 21;
	}

	@Override
	public Object getProperty(int prop) {
		// An index outside 0 to 20 matches no case, and the method returns null.
		Object object = null;
		switch (prop){
		// Order is alphabetical by field name except the last index, which is appended at the end.
		// Moving any position needs the same change in setProperty and getPropertyInfo.
		case 0: object = this.autoProxy; break;
		case 1: object = this.beAudit; break;
		case 2: object = this.beDone; break;
		case 3: object = this.beError; break;
		case 4: object = this.beRunning; break;
		case 5: object = this.beTransfer; break;
		case 6: object = this.beWaiting; break;
		case 7: object = this.createTime; break;
		case 8: object = this.createUser; break;
		case 9: object = this.dictNodeCode; break;
		case 10: object = this.emrInstanceId; break;
		case 11: object = this.hospitalId; break;
		case 12: object = this.id; break;
		case 13: object = this.orderNum; break;
		case 14: object = this.preId; break;
		case 15: object = this.proxyDelay; break;
		case 16: object = this.state; break;
		case 17: object = this.updateTime; break;
		case 18: object = this.updateTimeStr; break;
		case 19: object = this.updateUser; break;
		case 20: object = this.offlineCreateTime; break;
		}
		return object;
	}

	@Override
	public void setProperty(int prop, Object value) {
		// Indexes outside 0 to 20 are ignored without error.
		switch (prop){
		// Integer properties go through toString and parseInt, so the value can be an Integer or
		// text such as "3", which stores 3. A null value throws NullPointerException, and
		// non-numeric text throws NumberFormatException.
		case 0: this.autoProxy = Integer.parseInt (value.toString ()); break;
		case 1: this.beAudit = Integer.parseInt (value.toString ()); break;
		case 2: this.beDone = Integer.parseInt (value.toString ()); break;
		case 3: this.beError = Integer.parseInt (value.toString ()); break;
		case 4: this.beRunning = Integer.parseInt (value.toString ()); break;
		case 5: this.beTransfer = Integer.parseInt (value.toString ()); break;
		case 6: this.beWaiting = Integer.parseInt (value.toString ()); break;
		// Date properties are cast, not parsed: the value must already be a Date or null, and a
		// String throws ClassCastException.
		case 7: this.createTime = (Date)value; break;
		// String properties take value.toString(), so any object is accepted, but null throws
		// NullPointerException.
		case 8: this.createUser = value.toString (); break;
		case 9: this.dictNodeCode = value.toString (); break;
		case 10: this.emrInstanceId = value.toString (); break;
		case 11: this.hospitalId = value.toString (); break;
		case 12: this.id = value.toString (); break;
		case 13: this.orderNum = Integer.parseInt (value.toString ()); break;
		case 14: this.preId = value.toString (); break;
		case 15: this.proxyDelay = Integer.parseInt (value.toString ()); break;
		case 16: this.state = Integer.parseInt (value.toString ()); break;
		case 17: this.updateTime = (Date)value; break;
		case 18: this.updateTimeStr = value.toString (); break;
		case 19: this.updateUser = value.toString (); break;
		case 20: this.offlineCreateTime = (Date)value; break;
		}
	}

	@Override
	public void getPropertyInfo(int prop, Hashtable properties, PropertyInfo propertyInfo) {
		// String is set as the default first, so only non-string cases need to override the type.
		// An unknown index leaves propertyInfo.name as it was, with a string type.
		propertyInfo.type = PropertyInfo.STRING_CLASS;
		switch (prop){
		case 0: propertyInfo.name = "autoProxy"; propertyInfo.type = PropertyInfo.INTEGER_CLASS; break;
		case 1: propertyInfo.name = "beAudit"; propertyInfo.type = PropertyInfo.INTEGER_CLASS; break;
		case 2: propertyInfo.name = "beDone"; propertyInfo.type = PropertyInfo.INTEGER_CLASS; break;
		case 3: propertyInfo.name = "beError"; propertyInfo.type = PropertyInfo.INTEGER_CLASS; break;
		case 4: propertyInfo.name = "beRunning"; propertyInfo.type = PropertyInfo.INTEGER_CLASS; break;
		case 5: propertyInfo.name = "beTransfer"; propertyInfo.type = PropertyInfo.INTEGER_CLASS; break;
		case 6: propertyInfo.name = "beWaiting"; propertyInfo.type = PropertyInfo.INTEGER_CLASS; break;
		// Declared as Date.class to match the cast in setProperty.
		case 7: propertyInfo.name = "createTime"; propertyInfo.type = Date.class; break;
		case 8: propertyInfo.name = "createUser"; break;
		case 9: propertyInfo.name = "dictNodeCode"; break;
		case 10: propertyInfo.name = "emrInstanceId"; break;
		case 11: propertyInfo.name = "hospitalId"; break;
		case 12: propertyInfo.name = "id"; break;
		case 13: propertyInfo.name = "orderNum"; propertyInfo.type = PropertyInfo.INTEGER_CLASS; break;
		case 14: propertyInfo.name = "preId"; break;
		case 15: propertyInfo.name = "proxyDelay"; propertyInfo.type = PropertyInfo.INTEGER_CLASS; break;
		case 16: propertyInfo.name = "state"; propertyInfo.type = PropertyInfo.INTEGER_CLASS; break;
		case 17: propertyInfo.name = "updateTime"; propertyInfo.type = Date.class; break;
		case 18: propertyInfo.name = "updateTimeStr"; break;
		case 19: propertyInfo.name = "updateUser"; break;
		case 20: propertyInfo.name = "offlineCreateTime"; propertyInfo.type = Date.class; break;
		}
	}
}
