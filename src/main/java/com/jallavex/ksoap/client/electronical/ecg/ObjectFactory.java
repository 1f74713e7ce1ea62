/*
 * Maps SOAP operation names in the shared namespace to the serializable classes a ksoap2 envelope
 * must know for that call. Each request and response element has a QName constant built from
 * BaseObject.NAMESPACE and a local name. registerObjects compares the caller's QName with some of
 * these constants and asks the matching entity classes to add their mappings to the envelope. It
 * must run on an envelope before that envelope writes the request or parses the reply, since
 * ksoap2 uses the mappings in both directions.
 */
package com.jallavex.ksoap.client.electronical.ecg;

import com.jallavex.ksoap.client.electronical.entity.BaseObject;
import com.jallavex.ksoap.client.electronical.entity.ecg.AddECGInfoRequest;
import com.jallavex.ksoap.client.electronical.entity.ecg.AddECGInfoResponse;
import com.jallavex.ksoap.client.electronical.entity.ecg.FindListByIdsRequest;
import com.jallavex.ksoap.client.electronical.entity.ecg.FindListByIdsResponse;
import com.jallavex.ksoap.client.electronical.entity.ecg.GetBeDoneDetailCountByPeriodResponse;
import com.jallavex.ksoap.client.electronical.entity.ecg.GetEmrProcessVOPageResponse;
import com.jallavex.ksoap.client.electronical.entity.ecg.GetFileByECGIdResponse;
import com.jallavex.ksoap.client.electronical.entity.ecg.GetRemoteHospitalsResponse;
import com.jallavex.ksoap.client.electronical.entity.ecg.LoginResponse;

import javax.xml.namespace.QName;

import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.MarshalFloat;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class ObjectFactory {
	/**
	 * Each constant pairs the namespace with an element's local name; QName.equals compares only
	 * namespace URI and local part, so a caller's QName with any prefix still matches.
	 */
	public final static QName GetRemoteHospitalsResponse_QNAME = new QName(
			BaseObject.NAMESPACE, "getRemoteHospitalsResponse");
	public final static QName AddECGInfo_QNAME = new QName(
			BaseObject.NAMESPACE, "addECGInfo");
	public final static QName FindListByIds_QNAME = new QName(
			BaseObject.NAMESPACE, "findListByIds");
	public final static QName LoginResponse_QNAME = new QName(
			BaseObject.NAMESPACE, "loginResponse");
	public final static QName AddECGInfoResponse_QNAME = new QName(
			BaseObject.NAMESPACE, "addECGInfoResponse");
	public final static QName GetEmrProcessVOPage_QNAME = new QName(
			BaseObject.NAMESPACE, "getEmrProcessVOPage");
	public final static QName GetRemoteHospitals_QNAME = new QName(
			BaseObject.NAMESPACE, "getRemoteHospitals");
	public final static QName GetFileByECGId_QNAME = new QName(
			BaseObject.NAMESPACE, "getFileByECGId");
	public final static QName Login_QNAME = new QName(BaseObject.NAMESPACE,
			"login");
	public final static QName GetEmrProcessVOPageResponse_QNAME = new QName(
			BaseObject.NAMESPACE, "getEmrProcessVOPageResponse");
	public final static QName FindListByIdsResponse_QNAME = new QName(
			BaseObject.NAMESPACE, "findListByIdsResponse");
	public final static QName GetFileByECGIdResponse_QNAME = new QName(
			BaseObject.NAMESPACE, "getFileByECGIdResponse");
	public final static QName GetBeDoneCountByPeriod_QNAME = new QName(
			BaseObject.NAMESPACE, "getBeDoneCountByPeriod");
	public final static QName GetBeDoneCountByPeriodResponse_QNAME = new QName(
			BaseObject.NAMESPACE, "getBeDoneCountByPeriodResponse");
	public final static QName GetBeDoneDetailCountByPeriod_QNAME = new QName(
			BaseObject.NAMESPACE, "getBeDoneDetailCountByPeriod");
	public final static QName GetBeDoneDetailCountByPeriodResponse_QNAME = new QName(
			BaseObject.NAMESPACE, "getBeDoneDetailCountByPeriodResponse");
	public final static QName AddAdvice_QNAME = new QName(
			BaseObject.NAMESPACE, "addAdvice");
	public final static QName AddAdviceResponse_QNAME = new QName(
			BaseObject.NAMESPACE, "addAdviceResponse");
	public final static QName SendMobileCheck_QNAME = new QName(
			BaseObject.NAMESPACE, "sendMobileCheck");
	public final static QName SendMobileCheckResponse_QNAME = new QName(
			BaseObject.NAMESPACE, "sendMobileCheckResponse");
	public final static QName EditUserMobile_QNAME = new QName(
			BaseObject.NAMESPACE, "editUserMobile");
	public final static QName EditUserMobileResponse_QNAME = new QName(
			BaseObject.NAMESPACE, "editUserMobileResponse");
	public final static QName EditPassword_QNAME = new QName(
			BaseObject.NAMESPACE, "editPassword");
	public final static QName EditPasswordResponse_QNAME = new QName(
			BaseObject.NAMESPACE, "editPasswordResponse");
	public final static QName ResetPassword_QNAME = new QName(
			BaseObject.NAMESPACE, "resetPassword");
	public final static QName ResetPasswordResponse_QNAME = new QName(
			BaseObject.NAMESPACE, "resetPasswordResponse");

	/**
	 * Registers nothing when qname matches none of the seven operation names checked below,
	 * including when it is null, because equals(null) returns false; the envelope then keeps only
	 * the mappings it already had.
	 */
	public static void registerObjects(
			SoapSerializationEnvelope soapSerializationEnvelope, QName qname) {

		// The branches test operation names, not response names, so the caller passes for example
		// AddECGInfo_QNAME; passing AddECGInfoResponse_QNAME falls through every branch and
		// registers nothing.
		if (AddECGInfo_QNAME.equals(qname)) {
			// Both the request and response classes add their mappings here, so the envelope can
			// write the outgoing object and map the reply.
			new AddECGInfoRequest().register(soapSerializationEnvelope);
			new AddECGInfoResponse().register(soapSerializationEnvelope);
			// MarshalFloat and MarshalDate add ksoap2's handlers for floating-point and date
			// values to this envelope; only this branch and the GetEmrProcessVOPage branch add
			// them.
			new MarshalFloat().register(soapSerializationEnvelope);
			new MarshalDate().register(soapSerializationEnvelope);
		} else if (FindListByIds_QNAME.equals(qname)) {
			// Like the AddECGInfo branch, this maps both the request and the response class, but
			// adds no float or date handlers.
			new FindListByIdsRequest().register(soapSerializationEnvelope);
			new FindListByIdsResponse().register(soapSerializationEnvelope);
		} else if (GetFileByECGId_QNAME.equals(qname)) {
			// Only the response class is mapped for this operation; no request type is registered.
			new GetFileByECGIdResponse().register(soapSerializationEnvelope);
		} else if (Login_QNAME.equals(qname)) {
			new LoginResponse().register(soapSerializationEnvelope);
		} else if (GetRemoteHospitals_QNAME.equals(qname)) {
			new GetRemoteHospitalsResponse().register(soapSerializationEnvelope);
		} else if (GetEmrProcessVOPage_QNAME.equals(qname)) {
			// The EMR page response gets the same float and date handlers as the AddECGInfo
			// branch.
			new GetEmrProcessVOPageResponse().register(soapSerializationEnvelope);
			new MarshalFloat().register(soapSerializationEnvelope);
			new MarshalDate().register(soapSerializationEnvelope);
		} else if (GetBeDoneDetailCountByPeriod_QNAME.equals(qname)) {
			// Only the response class is mapped, with no request type and no extra marshals.
			new GetBeDoneDetailCountByPeriodResponse().register(soapSerializationEnvelope);
		}

	}
}
