package com.jallavex.ksoap.client.electronical.entity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;

/**
 * Twenty properties, indexed 0 to 19 in alphabetical order of the field names. getPropertyCount,
 * getProperty, setProperty and getPropertyInfo must all use this same mapping. Adding a field
 * means updating all four and the count.
 */
public class EmrInstance extends BaseObject {
	private Integer beComplete;

	private String comeFrom;

	private Date createTime;

	private String createTimeString;

	private String createUser;

	private Integer ecgType;

	private String emrInfoId;

	private String emrInfoSystemCode;

	private String id;

	private String localComplain;

	private String localTouch;

	private String remoteAdvice;

	private String remoteComplain;

	private String remoteDiagnosis;

	private String remoteOffer;

	private String remoteRecipe;

	private String remoteTouch;

	private Integer state;

	private Date updateTime;

	private String updateUser;

	/**
	 * Gets the value of the ecgType property.
	 * 
	 * @return possible object is {@link Integer }
	 * 
	 */
	public Integer getEcgType() {
		return ecgType;
	}

	/**
	 * Sets the value of the ecgType property.
	 * 
	 * @param value
	 *            allowed object is {@link Integer }
	 * 
	 */
	public void setEcgType(Integer value) {
		this.ecgType = value;
	}

	/**
	 * Gets the value of the id property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getId() {
		return id;
	}

	/**
	 * Sets the value of the id property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setId(String value) {
		this.id = value;
	}

	/**
	 * Gets the value of the emrInfoId property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getEmrInfoId() {
		return emrInfoId;
	}

	/**
	 * Sets the value of the emrInfoId property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setEmrInfoId(String value) {
		this.emrInfoId = value;
	}

	/**
	 * Gets the value of the localComplain property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getLocalComplain() {
		return localComplain;
	}

	/**
	 * Sets the value of the localComplain property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setLocalComplain(String value) {
		this.localComplain = value;
	}

	/**
	 * Gets the value of the localTouch property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getLocalTouch() {
		return localTouch;
	}

	/**
	 * Sets the value of the localTouch property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setLocalTouch(String value) {
		this.localTouch = value;
	}

	/**
	 * Gets the value of the remoteComplain property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getRemoteComplain() {
		return remoteComplain;
	}

	/**
	 * Sets the value of the remoteComplain property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setRemoteComplain(String value) {
		this.remoteComplain = value;
	}

	/**
	 * Gets the value of the remoteTouch property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getRemoteTouch() {
		return remoteTouch;
	}

	/**
	 * Sets the value of the remoteTouch property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setRemoteTouch(String value) {
		this.remoteTouch = value;
	}

	/**
	 * Gets the value of the remoteOffer property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getRemoteOffer() {
		return remoteOffer;
	}

	/**
	 * Sets the value of the remoteOffer property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setRemoteOffer(String value) {
		this.remoteOffer = value;
	}

	/**
	 * Gets the value of the remoteAdvice property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getRemoteAdvice() {
		return remoteAdvice;
	}

	/**
	 * Sets the value of the remoteAdvice property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setRemoteAdvice(String value) {
		this.remoteAdvice = value;
	}

	/**
	 * Gets the value of the remoteRecipe property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getRemoteRecipe() {
		return remoteRecipe;
	}

	/**
	 * Sets the value of the remoteRecipe property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setRemoteRecipe(String value) {
		this.remoteRecipe = value;
	}

	/**
	 * Gets the value of the beComplete property.
	 * 
	 * @return possible object is {@link Integer }
	 * 
	 */
	public Integer getBeComplete() {
		return beComplete;
	}

	/**
	 * Sets the value of the beComplete property.
	 * 
	 * @param value
	 *            allowed object is {@link Integer }
	 * 
	 */
	public void setBeComplete(Integer value) {
		this.beComplete = value;
	}

	/**
	 * Gets the value of the state property.
	 * 
	 * @return possible object is {@link Integer }
	 * 
	 */
	public Integer getState() {
		return state;
	}

	/**
	 * Sets the value of the state property.
	 * 
	 * @param value
	 *            allowed object is {@link Integer }
	 * 
	 */
	public void setState(Integer value) {
		this.state = value;
	}

	/**
	 * Gets the value of the createTime property.
	 * 
	 * @return possible object is {@link Date }
	 * 
	 */
	public Date getCreateTime() {
		return createTime;
	}

	/**
	 * Sets the value of the createTime property.
	 * 
	 * @param value
	 *            allowed object is {@link Date }
	 * 
	 */
	public void setCreateTime(Date value) {
		this.createTime = value;
	}

	/**
	 * Gets the value of the updateTime property.
	 * 
	 * @return possible object is {@link Date }
	 * 
	 */
	public Date getUpdateTime() {
		return updateTime;
	}

	/**
	 * Sets the value of the updateTime property.
	 * 
	 * @param value
	 *            allowed object is {@link Date }
	 * 
	 */
	public void setUpdateTime(Date value) {
		this.updateTime = value;
	}

	/**
	 * Gets the value of the createUser property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getCreateUser() {
		return createUser;
	}

	/**
	 * Sets the value of the createUser property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setCreateUser(String value) {
		this.createUser = value;
	}

	/**
	 * Gets the value of the updateUser property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getUpdateUser() {
		return updateUser;
	}

	/**
	 * Sets the value of the updateUser property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setUpdateUser(String value) {
		this.updateUser = value;
	}

	/**
	 * Gets the value of the comeFrom property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getComeFrom() {
		return comeFrom;
	}

	/**
	 * Sets the value of the comeFrom property.
	 * 
	 * @param comeFrom
	 *            allowed object is {@link String }
	 * 
	 */
	public void setComeFrom(String comeFrom) {
		this.comeFrom = comeFrom;
	}

	/**
	 * Gets the value of the emrInfoSystemCode property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getEmrInfoSystemCode() {
		return emrInfoSystemCode;
	}

	/**
	 * Sets the value of the emrInfoSystemCode property.
	 * 
	 * @param emrInfoSystemCode
	 *            allowed object is {@link String }
	 * 
	 */
	public void setEmrInfoSystemCode(String emrInfoSystemCode) {
		this.emrInfoSystemCode = emrInfoSystemCode;
	}

	/**
	 * Gets the value of the remoteDiagnosis property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getRemoteDiagnosis() {
		return remoteDiagnosis;
	}

	/**
	 * Sets the value of the remoteDiagnosis property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setRemoteDiagnosis(String value) {
		this.remoteDiagnosis = value;
	}

	/**
	 * Gets the value of the createTimeString property; when it is unset,
	 * the formatted createTime is returned instead.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getCreateTimeString() {
		// Falls back to formatting createTime only when createTimeString is null. Any non-null
		// string, even an empty one, takes precedence. If both are null, the result is null.
		String s;
		if (this.createTimeString == null && this.createTime != null) {
			// A new formatter is made on each call because SimpleDateFormat is not thread-safe. It
			// uses the default time zone, and HH is a 24-hour clock, so 2:05:09 pm formats as
			// "14:05:09".
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			s = sdf.format(this.createTime);
		} else {
			s = createTimeString;
		}
		return s;
	}

	/**
	 * Sets the value of the createTimeString property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setCreateTimeString(String value) {
		this.createTimeString = value;
	}

	@Override
	public void register(SoapSerializationEnvelope envelope) {
		envelope.addMapping(BaseObject.NAMESPACE, "emrInstance", getClass());
	}

	@Override
	public int getPropertyCount() {
		// Must equal the number of indices handled below (0 to 19).
		return 20;
	}

	@Override
	public Object getProperty(int index) {
		Object obj = null;
		// Indices outside 0 to 19 return null.
		switch (index) {
		case 0:
			obj = this.beComplete;
			break;
		case 1:
			obj = this.comeFrom;
			break;
		case 2:
			// The Date is returned as is. Writing it requires a Date marshal, such as MarshalDate,
			// registered on the envelope.
			obj = this.createTime;
			break;
		case 3:
			// Returns the raw field, not getCreateTimeString, so an unset string is sent as null
			// even when createTime is set.
			obj = this.createTimeString;
			break;
		case 4:
			obj = this.createUser;
			break;
		case 5:
			obj = this.ecgType;
			break;
		case 6:
			obj = this.emrInfoId;
			break;
		case 7:
			obj = this.emrInfoSystemCode;
			break;
		case 8:
			obj = this.id;
			break;
		case 9:
			obj = this.localComplain;
			break;
		case 10:
			obj = this.localTouch;
			break;
		case 11:
			obj = this.remoteAdvice;
			break;
		case 12:
			obj = this.remoteComplain;
			break;
		case 13:
			obj = this.remoteDiagnosis;
			break;
		case 14:
			obj = this.remoteOffer;
			break;
		case 15:
			obj = this.remoteRecipe;
			break;
		case 16:
			obj = this.remoteTouch;
			break;
		case 17:
			obj = this.state;
			break;
		case 18:
			obj = this.updateTime;
			break;
		case 19:
			obj = this.updateUser;
		}
		return obj;
	}

	@Override
	public void setProperty(int index, Object value) {
		// Every case calls value.toString() or casts value, so a null value throws
		// NullPointerException. Indices outside 0 to 19 are ignored.
		switch (index) {
		case 0:
			// Parsing the string form accepts both an Integer and numeric text from the parser.
			// Non-numeric text throws NumberFormatException.
			this.beComplete = Integer.parseInt(value.toString());
			break;
		case 1:
			this.comeFrom = value.toString();
			break;
		case 2:
			// The cast succeeds only if the envelope produced a Date, which needs a Date marshal
			// registered. Otherwise it throws ClassCastException.
			this.createTime = (Date) value;
			break;
		case 3:
			this.createTimeString = value.toString();
			break;
		case 4:
			this.createUser = value.toString();
			break;
		case 5:
			this.ecgType = Integer.parseInt(value.toString());
			break;
		case 6:
			this.emrInfoId = value.toString();
			break;
		case 7:
			this.emrInfoSystemCode = value.toString();
			break;
		case 8:
			this.id = value.toString();
			break;
		case 9:
			this.localComplain = value.toString();
			break;
		case 10:
			this.localTouch = value.toString();
			break;
		case 11:
			this.remoteAdvice = value.toString();
			break;
		case 12:
			this.remoteComplain = value.toString();
			break;
		case 13:
			this.remoteDiagnosis = value.toString();
			break;
		case 14:
			this.remoteOffer = value.toString();
			break;
		case 15:
			this.remoteRecipe = value.toString();
			break;
		case 16:
			this.remoteTouch = value.toString();
			break;
		case 17:
			// Parsed the same way as beComplete and ecgType. Non-numeric text throws
			// NumberFormatException.
			this.state = Integer.parseInt(value.toString());
			break;
		case 18:
			this.updateTime = (Date) value;
			break;
		case 19:
			this.updateUser = value.toString();
			break;
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public void getPropertyInfo(int index, Hashtable properties,
			PropertyInfo info) {
		// String is the default type. Only the Integer indices (0, 5, 17) and the Date indices (2,
		// 18) override it.
		info.type = PropertyInfo.STRING_CLASS;
		switch (index) {
		case 0:
			info.name = "beComplete";
			info.type = PropertyInfo.INTEGER_CLASS;
			break;
		case 1:
			info.name = "comeFrom";
			break;
		case 2:
			info.name = "createTime";
			// It must match the Date cast in setProperty for index 2.
			info.type = Date.class;
			break;
		case 3:
			info.name = "createTimeString";
			break;
		case 4:
			info.name = "createUser";
			break;
		case 5:
			info.name = "ecgType";
			info.type = PropertyInfo.INTEGER_CLASS;
			break;
		case 6:
			info.name = "emrInfoId";
			break;
		case 7:
			info.name = "emrInfoSystemCode";
			break;
		case 8:
			info.name = "id";
			break;
		case 9:
			info.name = "localComplain";
			break;
		case 10:
			info.name = "localTouch";
			break;
		case 11:
			info.name = "remoteAdvice";
			break;
		case 12:
			info.name = "remoteComplain";
			break;
		case 13:
			info.name = "remoteDiagnosis";
			break;
		case 14:
			info.name = "remoteOffer";
			break;
		case 15:
			info.name = "remoteRecipe";
			break;
		case 16:
			info.name = "remoteTouch";
			break;
		case 17:
			info.name = "state";
			info.type = PropertyInfo.INTEGER_CLASS;
			break;
		case 18:
			info.name = "updateTime";
			// It must match the Date cast in setProperty for index 18.
			info.type = Date.class;
			break;
		case 19:
			info.name = "updateUser";
			break;
		}

	}
}
