/*
 * Declares the remote ECG operations a client can call. They fall into three groups: uploading ECG
 * records and fetching their files and results, managing user accounts, and querying EMR
 * processing pages and counts over a date period. Account changes other than login take a checkId
 * and checkCode pair from a mobile check.
 */
package com.jallavex.ksoap.client.electronical.ecg;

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

import java.util.List;

public interface EcgWebService {

	/**
	 * Sends the record, the person, the ECG file and extra parameters together in one call and
	 * returns the outcome as an EcgResult.
	 */
	EcgResult addECGInfo(EmrInfo emrInfo, EmrHuman emrHuman, EcgFileInfo ecgFileInfo, EcgOtherParam otherParams);

	List<EcgHospitalInfo> getRemoteHospitals(String hospitalId);

	EcgInfos login(String userName, String password);

	/**
	 * checkId and checkCode: the mobile check that sendMobileCheck started and the code it sent
	 * to the user's mobile.
	 */
	String resetPassword(String userName, String checkId, String checkCode, String newPwd);

	/**
	 * Takes the same checkId and checkCode pair that resetPassword takes, together with the new
	 * mobile number.
	 */
	String editUserMobile(String userName, String checkId, String checkCode, String mobile);

	/**
	 * Takes the checkId and checkCode pair as well as both the old and the new password.
	 */
	String editPassword(String userName, String checkId, String checkCode, String oldPwd, String newPwd);

	String sendMobileCheck(String mobile);

	Boolean addAdvice(String adviceType, String adviceTitle, String content, String mobile, String userId);

	/**
	 * Dates are passed as strings, and page and pageSize select which slice of results comes back
	 * in the PageEmrProcessVO.
	 */
	PageEmrProcessVO getEmrProcessVOPage(Integer page, Integer pageSize, String startDate, String endDate, String userId, String identityCard, Integer state);

	Integer getBeDoneCountByPeriod(String userId, String startDate, String endDate);

	List<EmrProcessCountResultVO> getBeDoneDetailCountByPeriod(String userId, String startDate, String endDate);

	EcgFileInfo getFileByECGId(String ecgId);

	/**
	 * The ids travel wrapped in one EcgIds object, not as a plain list.
	 */
	List<EcgResult> findListByIds(EcgIds ids);

}
