/*
 * Builds EcgWebService clients backed by EcgWebServiceImpl, using the operation QName in
 * BaseObject.NAMESPACE. Each call creates a new AuthHeader with content "ecg", a fixed qName and a
 * seed. The overloads differ only in where the endpoint comes from and in whether login
 * credentials are recorded first.
 */
package com.jallavex.ksoap.client.electronical.ecg;

import com.jallavex.ksoap.client.electronical.entity.BaseObject;
import com.jallavex.ksoap.client.electronical.header.AuthHeader;
import com.jallavex.ksoap.client.electronical.util.HeaderUtils;

import java.util.logging.Logger;

import javax.xml.namespace.QName;

/**
 * 创建心电接口实例工厂
 */
public class EcgWSFactory {

	private static final Logger logger = Logger.getLogger(EcgWSFactory.class.getName());
	/**
	 * Default endpoint used by the no-argument overload.
	 */
	private static String WSDL = "http://localhost:8207/electronical/services/soap/ecg?wsdl";
	private static final QName Q_NAME = new QName(BaseObject.NAMESPACE, "EcgWebService");

	public static EcgWebService createEcgWebService() {
		AuthHeader authHeader = new AuthHeader();
		authHeader.setContent("ecg");
		authHeader.setqName("http://electronical.jallavex.com/");
		authHeader.setSeed("SEED_PLACEHOLDER");

		return new EcgWebServiceImpl(WSDL, Q_NAME, authHeader);
	}

	public static EcgWebService createEcgWebService(String wsdl) {
		AuthHeader authHeader = new AuthHeader();
		authHeader.setContent("ecg");
		authHeader.setqName("http://electronical.jallavex.com/");
		authHeader.setSeed("SEED_PLACEHOLDER");

		return new EcgWebServiceImpl(wsdl, Q_NAME, authHeader);
	}

	/**
	 * The id and token go to HeaderUtils.loginSuccess before the client is built, so whatever that
	 * call records is already in place when the client first makes a request.
	 */
	public static EcgWebService createEcgWebService(String wsdl, String auIdContent, String auTokenContent) {

		AuthHeader authHeader = new AuthHeader();
		authHeader.setContent("ecg");
		authHeader.setqName("http://electronical.jallavex.com/");
		authHeader.setSeed("SEED_PLACEHOLDER");

		HeaderUtils.loginSuccess(auIdContent, auTokenContent);
		return new EcgWebServiceImpl(wsdl, Q_NAME, authHeader);
	}

}
