/*
 * Implements the client side of an ECG and medical-record SOAP service on top of ksoap2 and the
 * inherited BaseService helpers. Each operation wraps its arguments as PropertyInfo entries in the
 * namespace of that operation's QName from ObjectFactory. It passes them to the inherited
 * doServiceWithCookie and then casts or converts the reply. The overridden hooks supply the WSDL
 * location, auth header elements built from the constructor's AuthHeader, a session cookie kept in
 * a static HeaderUtils field, and ObjectFactory's type mappings. A SOAP fault whose text equals
 * tokenErrorStr becomes a TokenException; other faults and I/O or parse errors are printed and the
 * operation returns null.
 */
package com.jallavex.ksoap.client.electronical.ecg;

import com.jallavex.ksoap.client.electronical.BaseService;
import com.jallavex.ksoap.client.electronical.entity.EcgFileInfo;
import com.jallavex.ksoap.client.electronical.entity.EcgHospitalInfo;
import com.jallavex.ksoap.client.electronical.entity.EcgIds;
import com.jallavex.ksoap.client.electronical.entity.EcgInfos;
import com.jallavex.ksoap.client.electronical.entity.EcgOtherParam;
import com.jallavex.ksoap.client.electronical.entity.EcgResult;
import com.jallavex.ksoap.client.electronical.entity.EmrHuman;
import com.jallavex.ksoap.client.electronical.entity.EmrInfo;
import com.jallavex.ksoap.client.electronical.entity.EmrProcessCountResultVO;
import com.jallavex.ksoap.client.electronical.entity.PageEmrProcessVO;
import com.jallavex.ksoap.client.electronical.exception.TokenException;
import com.jallavex.ksoap.client.electronical.header.AuthHeader;
import com.jallavex.ksoap.client.electronical.util.HeaderUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParserException;

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;

/**
 * An instance holds only its constructor arguments. The cookie lives in a static field, so every
 * instance and every thread reading HeaderUtils.headerCookie sees the same value.
 */
public class EcgWebServiceImpl extends BaseService implements EcgWebService {

	/**
	 * Returned unchanged by getWSDL. The constructor does no checking, so a null here is handed on
	 * as null.
	 */
	private String wsdlLocation;
	private QName serviceName;
	/**
	 * Converted by HeaderUtils on every getHeader call rather than once at construction.
	 */
	private AuthHeader authHeader;
	
	/**
	 * No argument is validated or copied. Each reference is stored as given.
	 */
	public EcgWebServiceImpl(String wsdlLocation, QName serviceName, AuthHeader authHeader) {
		super();
		this.wsdlLocation = wsdlLocation;
		this.serviceName = serviceName;
		this.authHeader = authHeader;
	}

	@Override
	public String getWSDL() {
		return wsdlLocation;
	}
	
	/**
	 * Builds a fresh Element array from authHeader on each call instead of caching one, so the
	 * header always comes from the current state of that object.
	 */
	@Override
	public Element[] getHeader() {
		return HeaderUtils.getHeader(authHeader);
	}

	/**
	 * Reads a static field, not instance state. A value stored through any instance, or directly
	 * on HeaderUtils, is what this returns.
	 */
	@Override
	public String getHeaderCookie() {
		return HeaderUtils.headerCookie;
	}

	/**
	 * Overwrites the one shared cookie for every user of HeaderUtils, not just this instance.
	 */
	@Override
	public void setHeaderCookie(String headerCookie) {
		HeaderUtils.headerCookie = headerCookie;
	}
	
	/**
	 * Delegates the type mapping for the given operation to ObjectFactory, so changes to mappings
	 * belong there.
	 */
	@Override
	public void registerObjects(SoapSerializationEnvelope envelope, QName qNameMethod) {
		ObjectFactory.registerObjects(envelope, qNameMethod);
	}

	/**
	 * Sends four complex objects in one call, each declared with its own entity class so the
	 * envelope knows how to serialize it. Null arguments are passed on to createPropertyInfo
	 * unchecked.
	 */
	@Override
	public EcgResult addECGInfo(EmrInfo emrInfo, EmrHuman emrHuman, EcgFileInfo ecgFileInfo, EcgOtherParam otherParams) {
		List<PropertyInfo> paramInfos = new ArrayList<PropertyInfo>();
		try {
			// Every parameter takes its namespace from the operation's own QName, so all four
			// elements share the AddECGInfo namespace. Copying a line into another operation
			// without changing the QName would put the parameter in the wrong namespace.
			paramInfos.add(createPropertyInfo("emrInfo", emrInfo, ObjectFactory.AddECGInfo_QNAME.getNamespaceURI(), EmrInfo.class));
			paramInfos.add(createPropertyInfo("emrHuman", emrHuman, ObjectFactory.AddECGInfo_QNAME.getNamespaceURI(), EmrHuman.class));
			paramInfos.add(createPropertyInfo("ecgFileInfo", ecgFileInfo, ObjectFactory.AddECGInfo_QNAME.getNamespaceURI(), EcgFileInfo.class));
			paramInfos.add(createPropertyInfo("otherParams", otherParams, ObjectFactory.AddECGInfo_QNAME.getNamespaceURI(), EcgOtherParam.class));

			// The cast is unchecked against the reply. If the envelope maps the response to
			// another type, the ClassCastException is not among the caught exceptions and reaches
			// the caller.
			EcgResult result = (EcgResult) doServiceWithCookie(ObjectFactory.AddECGInfo_QNAME, paramInfos, true);
			
			if(result != null)
				return result;
		}
		catch(SoapFault e) {
			// The fault text must match tokenErrorStr exactly. A fault with a null faultstring
			// fails equals and falls into the print branch, so the caller gets null, not a
			// TokenException.
			if (tokenErrorStr.equals(e.faultstring))
				throw new TokenException(e.faultstring, e);
			else
				e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		// Reached on any caught failure and on a null reply alike, so callers cannot tell "no
		// result" from "call failed".
		return null;
	}

	/**
	 * Sends one EcgIds wrapper rather than separate id values.
	 */
	@Override
	public List<EcgResult> findListByIds(EcgIds ids) {
		List<PropertyInfo> paramInfos = new ArrayList<PropertyInfo>();
		try {
			paramInfos.add(createPropertyInfo("ids", ids, ObjectFactory.FindListByIds_QNAME.getNamespaceURI(), EcgIds.class));

			// Generic casts are erased at runtime, so only the outer List type is checked here. An
			// element of an unexpected type fails later, where the caller reads it.
			List<EcgResult> result = (List<EcgResult>) doServiceWithCookie(ObjectFactory.FindListByIds_QNAME, paramInfos, true);
			
			if(result != null)
				return result;
		}
		catch(SoapFault e) {
			if (tokenErrorStr.equals(e.faultstring))
				throw new TokenException(e.faultstring, e);
			else
				e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Sends the id as a single string property and expects the reply to be mapped to EcgFileInfo.
	 */
	@Override
	public EcgFileInfo getFileByECGId(String id) {
		List<PropertyInfo> paramInfos = new ArrayList<PropertyInfo>();
		try {
			paramInfos.add(createPropertyInfo("id", id, ObjectFactory.GetFileByECGId_QNAME.getNamespaceURI(), PropertyInfo.STRING_CLASS));
			EcgFileInfo result = (EcgFileInfo) doServiceWithCookie(ObjectFactory.GetFileByECGId_QNAME, paramInfos, true);
			
			if(result != null)
				return result;
		}
		catch(SoapFault e) {
			if (tokenErrorStr.equals(e.faultstring))
				throw new TokenException(e.faultstring, e);
			else
				e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Sends both credentials as string properties through the same cookie-carrying path as every
	 * other operation. Whatever the service returns is cast to EcgInfos.
	 */
	@Override
	public EcgInfos login(String userName, String password) {
		List<PropertyInfo> paramInfos = new ArrayList<PropertyInfo>();
		try {
			paramInfos.add(createPropertyInfo("userName", userName, ObjectFactory.Login_QNAME.getNamespaceURI(), PropertyInfo.STRING_CLASS));
			paramInfos.add(createPropertyInfo("password", password, ObjectFactory.Login_QNAME.getNamespaceURI(), PropertyInfo.STRING_CLASS));
			EcgInfos result = (EcgInfos) doServiceWithCookie(ObjectFactory.Login_QNAME, paramInfos, true);
			
			if(result != null)
				return result;
		}
		catch(SoapFault e) {
			if (tokenErrorStr.equals(e.faultstring))
				throw new TokenException(e.faultstring, e);
			else
				e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
	public List<EcgHospitalInfo> getRemoteHospitals(String hospitalId) {
		List<PropertyInfo> paramInfos = new ArrayList<PropertyInfo>();
		try {
			paramInfos.add(createPropertyInfo("hospitalId", hospitalId, ObjectFactory.GetRemoteHospitals_QNAME.getNamespaceURI(), PropertyInfo.STRING_CLASS));
			List<EcgHospitalInfo> result = (List<EcgHospitalInfo>) doServiceWithCookie(ObjectFactory.GetRemoteHospitals_QNAME, paramInfos, true);
			
			if(result != null)
				return result;
		}
		catch(SoapFault e) {
			if (tokenErrorStr.equals(e.faultstring))
				throw new TokenException(e.faultstring, e);
			else
				e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Seven arguments go out in a fixed sequence: page, pageSize, startDate, endDate, userId,
	 * identityCard, state. The Integer arguments may be null, because they are boxed and passed on
	 * without unboxing.
	 */
	@Override
	public PageEmrProcessVO getEmrProcessVOPage(Integer page, Integer pageSize, String startDate, String endDate, String userId,
			String identityCard, Integer state) {
		List<PropertyInfo> paramInfos = new ArrayList<PropertyInfo>();
		try {
			paramInfos.add(createPropertyInfo("page", page, ObjectFactory.GetEmrProcessVOPage_QNAME.getNamespaceURI(), PropertyInfo.INTEGER_CLASS));
			paramInfos.add(createPropertyInfo("pageSize", pageSize, ObjectFactory.GetEmrProcessVOPage_QNAME.getNamespaceURI(), PropertyInfo.INTEGER_CLASS));
			paramInfos.add(createPropertyInfo("startDate", startDate, ObjectFactory.GetEmrProcessVOPage_QNAME.getNamespaceURI(), PropertyInfo.STRING_CLASS));
			paramInfos.add(createPropertyInfo("endDate", endDate, ObjectFactory.GetEmrProcessVOPage_QNAME.getNamespaceURI(), PropertyInfo.STRING_CLASS));
			paramInfos.add(createPropertyInfo("userId", userId, ObjectFactory.GetEmrProcessVOPage_QNAME.getNamespaceURI(), PropertyInfo.STRING_CLASS));
			paramInfos.add(createPropertyInfo("identityCard", identityCard, ObjectFactory.GetEmrProcessVOPage_QNAME.getNamespaceURI(), PropertyInfo.STRING_CLASS));
			paramInfos.add(createPropertyInfo("state", state, ObjectFactory.GetEmrProcessVOPage_QNAME.getNamespaceURI(), PropertyInfo.INTEGER_CLASS));
			// Uses the same GetEmrProcessVOPage QName for the namespace and for the call. The two
			// must stay in step.
			PageEmrProcessVO result = (PageEmrProcessVO) doServiceWithCookie(ObjectFactory.GetEmrProcessVOPage_QNAME, paramInfos, true);
			
			if(result != null)
				return result;
		}
		catch(SoapFault e) {
			if (tokenErrorStr.equals(e.faultstring))
				throw new TokenException(e.faultstring, e);
			else
				e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Converts the reply through its text form, not by a cast, so any reply type whose toString is
	 * a decimal integer is accepted.
	 */
	@Override
	public Integer getBeDoneCountByPeriod(String userId, String startDate, String endDate) {
		List<PropertyInfo> paramInfos = new ArrayList<PropertyInfo>();
		try {
			paramInfos.add(createPropertyInfo("userId", userId, ObjectFactory.GetBeDoneCountByPeriod_QNAME.getNamespaceURI(), PropertyInfo.STRING_CLASS));
			paramInfos.add(createPropertyInfo("startDate", startDate, ObjectFactory.GetBeDoneCountByPeriod_QNAME.getNamespaceURI(), PropertyInfo.STRING_CLASS));
			paramInfos.add(createPropertyInfo("endDate", endDate, ObjectFactory.GetBeDoneCountByPeriod_QNAME.getNamespaceURI(), PropertyInfo.STRING_CLASS));
			Object result = doServiceWithCookie(ObjectFactory.GetBeDoneCountByPeriod_QNAME, paramInfos, true);
			
			if(result != null)
				return Integer.parseInt(result.toString());
		}
		catch(SoapFault e) {
			if (tokenErrorStr.equals(e.faultstring))
				throw new TokenException(e.faultstring, e);
			else
				e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
	public List<EmrProcessCountResultVO> getBeDoneDetailCountByPeriod(String userId, String startDate, String endDate) {
		List<PropertyInfo> paramInfos = new ArrayList<PropertyInfo>();
		try {
			paramInfos.add(createPropertyInfo("userId", userId, ObjectFactory.GetBeDoneDetailCountByPeriod_QNAME.getNamespaceURI(), PropertyInfo.STRING_CLASS));
			paramInfos.add(createPropertyInfo("startDate", startDate, ObjectFactory.GetBeDoneDetailCountByPeriod_QNAME.getNamespaceURI(), PropertyInfo.STRING_CLASS));
			paramInfos.add(createPropertyInfo("endDate", endDate, ObjectFactory.GetBeDoneDetailCountByPeriod_QNAME.getNamespaceURI(), PropertyInfo.STRING_CLASS));
			// Same unchecked list cast as findListByIds. The braces around the return do not
			// change its behavior compared with the other methods.
			List<EmrProcessCountResultVO> result = (List<EmrProcessCountResultVO>) doServiceWithCookie(ObjectFactory.GetBeDoneDetailCountByPeriod_QNAME, paramInfos, true);
			
			if(result != null) {
				return result;
			}
		}
		catch(SoapFault e) {
			if (tokenErrorStr.equals(e.faultstring))
				throw new TokenException(e.faultstring, e);
			else
				e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Returns a boxed Boolean so that null can stand for a failed call, separate from false.
	 */
	@Override
	public Boolean addAdvice(String adviceType, String adviceTitle, String content, String mobile, String userId) {
		List<PropertyInfo> paramInfos = new ArrayList<PropertyInfo>();
		try {
			paramInfos.add(createPropertyInfo("adviceType", adviceType, ObjectFactory.AddAdvice_QNAME.getNamespaceURI(), PropertyInfo.STRING_CLASS));
			paramInfos.add(createPropertyInfo("adviceTitle", adviceTitle, ObjectFactory.AddAdvice_QNAME.getNamespaceURI(), PropertyInfo.STRING_CLASS));
			paramInfos.add(createPropertyInfo("content", content, ObjectFactory.AddAdvice_QNAME.getNamespaceURI(), PropertyInfo.STRING_CLASS));
			paramInfos.add(createPropertyInfo("mobile", mobile, ObjectFactory.AddAdvice_QNAME.getNamespaceURI(), PropertyInfo.STRING_CLASS));
			paramInfos.add(createPropertyInfo("userId", userId, ObjectFactory.AddAdvice_QNAME.getNamespaceURI(), PropertyInfo.STRING_CLASS));
			Object result = doServiceWithCookie(ObjectFactory.AddAdvice_QNAME, paramInfos, true);
			
			if(result != null){
				// parseBoolean ignores case and never throws. "TRUE" gives true, while "1", "yes"
				// or empty text give false, so a reply in another format turns into false without
				// any error.
				return Boolean.parseBoolean(result.toString());
			}
		}
		catch(SoapFault e) {
			if (tokenErrorStr.equals(e.faultstring))
				throw new TokenException(e.faultstring, e);
			else
				e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Returns the reply's text form. No type is expected, so any non-null reply object produces a
	 * string.
	 */
	@Override
	public String sendMobileCheck(String mobile) {
		List<PropertyInfo> paramInfos = new ArrayList<PropertyInfo>();
		try {
			paramInfos.add(createPropertyInfo("mobile", mobile, ObjectFactory.SendMobileCheck_QNAME.getNamespaceURI(), PropertyInfo.STRING_CLASS));
			Object result = doServiceWithCookie(ObjectFactory.SendMobileCheck_QNAME, paramInfos, true);
			
			if(result != null){
				// A null reply skips this branch and ends in the shared null return, the same as a
				// failed call.
				return result.toString();
			}
		}
		catch(SoapFault e) {
			if (tokenErrorStr.equals(e.faultstring))
				throw new TokenException(e.faultstring, e);
			else
				e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Sends four string properties in the EditUserMobile namespace and returns the reply as text,
	 * with the same fault handling as the other operations.
	 */
	@Override
	public String editUserMobile(String userName, String checkId, String checkCode, String mobile) {
		List<PropertyInfo> paramInfos = new ArrayList<PropertyInfo>();
		try {
			paramInfos.add(createPropertyInfo("userName", userName, ObjectFactory.EditUserMobile_QNAME.getNamespaceURI(), PropertyInfo.STRING_CLASS));
			paramInfos.add(createPropertyInfo("checkId", checkId, ObjectFactory.EditUserMobile_QNAME.getNamespaceURI(), PropertyInfo.STRING_CLASS));
			paramInfos.add(createPropertyInfo("checkCode", checkCode, ObjectFactory.EditUserMobile_QNAME.getNamespaceURI(), PropertyInfo.STRING_CLASS));
			paramInfos.add(createPropertyInfo("mobile", mobile, ObjectFactory.EditUserMobile_QNAME.getNamespaceURI(), PropertyInfo.STRING_CLASS));
			Object result = doServiceWithCookie(ObjectFactory.EditUserMobile_QNAME, paramInfos, true);
			
			if(result != null){
				return result.toString();
			}
		}
		catch(SoapFault e) {
			if (tokenErrorStr.equals(e.faultstring))
				throw new TokenException(e.faultstring, e);
			else
				e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Both the old and the new password are sent as string properties alongside the check id and
	 * code. The reply is handed back only as its toString text.
	 */
	@Override
	public String editPassword(String userName, String checkId, String checkCode, String oldPwd, String newPwd) {
		List<PropertyInfo> paramInfos = new ArrayList<PropertyInfo>();
		try {
			paramInfos.add(createPropertyInfo("userName", userName, ObjectFactory.EditPassword_QNAME.getNamespaceURI(), PropertyInfo.STRING_CLASS));
			paramInfos.add(createPropertyInfo("checkId", checkId, ObjectFactory.EditPassword_QNAME.getNamespaceURI(), PropertyInfo.STRING_CLASS));
			paramInfos.add(createPropertyInfo("checkCode", checkCode, ObjectFactory.EditPassword_QNAME.getNamespaceURI(), PropertyInfo.STRING_CLASS));
			paramInfos.add(createPropertyInfo("oldPwd", oldPwd, ObjectFactory.EditPassword_QNAME.getNamespaceURI(), PropertyInfo.STRING_CLASS));
			paramInfos.add(createPropertyInfo("newPwd", newPwd, ObjectFactory.EditPassword_QNAME.getNamespaceURI(), PropertyInfo.STRING_CLASS));
			Object result = doServiceWithCookie(ObjectFactory.EditPassword_QNAME, paramInfos, true);
			
			if(result != null){
				return result.toString();
			}
		}
		catch(SoapFault e) {
			if (tokenErrorStr.equals(e.faultstring))
				throw new TokenException(e.faultstring, e);
			else
				e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Same shape as editPassword without oldPwd. The parameter names given to createPropertyInfo
	 * are the element names sent, so they must match what the service expects for ResetPassword.
	 */
	@Override
	public String resetPassword(String userName, String checkId, String checkCode, String newPwd) {
		List<PropertyInfo> paramInfos = new ArrayList<PropertyInfo>();
		try {
			paramInfos.add(createPropertyInfo("userName", userName, ObjectFactory.ResetPassword_QNAME.getNamespaceURI(), PropertyInfo.STRING_CLASS));
			paramInfos.add(createPropertyInfo("checkId", checkId, ObjectFactory.ResetPassword_QNAME.getNamespaceURI(), PropertyInfo.STRING_CLASS));
			paramInfos.add(createPropertyInfo("checkCode", checkCode, ObjectFactory.ResetPassword_QNAME.getNamespaceURI(), PropertyInfo.STRING_CLASS));
			paramInfos.add(createPropertyInfo("newPwd", newPwd, ObjectFactory.ResetPassword_QNAME.getNamespaceURI(), PropertyInfo.STRING_CLASS));
			Object result = doServiceWithCookie(ObjectFactory.ResetPassword_QNAME, paramInfos, true);
			
			if(result != null){
				return result.toString();
			}
		}
		catch(SoapFault e) {
			if (tokenErrorStr.equals(e.faultstring))
				throw new TokenException(e.faultstring, e);
			else
				e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		// A TokenException thrown above skips this line. Every other caught failure ends here with
		// null.
		return null;
	}

}
