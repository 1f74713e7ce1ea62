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

/**
 * This is the client-side contract for the ECG web service; instances come from EcgWSFactory.
 */
public interface EcgWebService {

	EcgResult addECGInfo(EmrInfo emrInfo, EmrHuman emrHuman, EcgFileInfo fileInfo, EcgOtherParam otherParam);

	List<EcgHospitalInfo> getRemoteHospitals(String hosName);

	EcgInfos login(String userName, String password);

	/**
	 * These calls take auId and authToken explicitly on each call, unlike login and
	 * sendMobileCheck.
	 */
	String resetPassword(String auId, String authToken, String userId, String password);

	String editUserMobile(String auId, String authToken, String userId, String mobile);

	String editPassword(String auId, String authToken, String userId, String oldPwd, String newPwd);

	String sendMobileCheck(String mobile);

	Boolean addAdvice(String auId, String authToken, String userId, String title, String content);

	/**
	 * The paging arguments and state are boxed Integers, so callers can pass null.
	 */
	PageEmrProcessVO getEmrProcessVOPage(Integer pageNo, Integer pageSize, String auId, String authToken, String userId, String condition, Integer state);

	Integer getBeDoneCountByPeriod(String userId, String startTime, String endTime);

	List<EmrProcessCountResultVO> getBeDoneDetailCountByPeriod(String userId, String startTime, String endTime);

	EcgFileInfo getFileByECGId(String ecgId);

	/**
	 * Takes ids wrapped in EcgIds rather than a plain list.
	 */
	List<EcgResult> findListByIds(EcgIds ids);

}
