/*
 * Worker loop that takes case-record ids from a shared blocking queue and marks each eligible
 * record as uploading. It zips the record's ECG XML and sends patient, hospital and file data to
 * the ECG web service. It then stores the server id or resets the state, and broadcasts the
 * outcome. When the queue is empty the loop parks on the task's own monitor until addQueue or stop
 * calls notify, and stop ends the loop after the current record.
 */
package com.cysaria.health.ecgcollector.task;

import android.app.Service;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.cysaria.health.common.utils.date.DateUtil;
import com.jallavex.ksoap.client.electronical.ecg.EcgWebService;
import com.jallavex.ksoap.client.electronical.entity.EcgFileInfo;
import com.jallavex.ksoap.client.electronical.entity.EcgOtherParam;
import com.jallavex.ksoap.client.electronical.entity.EcgResult;
import com.jallavex.ksoap.client.electronical.entity.EmrHuman;
import com.jallavex.ksoap.client.electronical.entity.EmrInfo;
import com.cysaria.health.ecgcollector.app.App;
import com.cysaria.health.ecgcollector.db.ECGDBManager;
import com.cysaria.health.ecgcollector.entity.CaseRecord;
import com.cysaria.health.ecgcollector.helper.ECGFileInfoHelper;
import com.cysaria.health.ecgcollector.helper.XMLUtil;
import com.cysaria.health.ecgcollector.helper.XmlState;
import com.cysaria.health.ecgcollector.receiver.MsgReceiver;
import com.cysaria.health.ecgcollector.utils.StringUtils;
import com.cysaria.health.ecgcollector.utils.zip.ZipUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

public class UploadTask implements Task<String> {
    /**
     * Set to null by stop or clear; run then returns at its next check and addQueue rejects
     * everything.
     */
    private BlockingQueue<String> queue;
    /**
     * 任务结束标记，默认为true
     */
    private boolean isRunning = true;
    /**
     * 任务等待标记
     */
    private boolean isWaiting = false;
    /**
     * 服务，用于发送消息
     */
    private Service service;

    public UploadTask(BlockingQueue<String> queue, Service service) {
        this.queue = queue;
        this.service = service;
    }

    @Override
    public void run() {
        Log.d("UploadTask-run", "start!");
        try {
            while (isRunning) {
                String recordId;
                // The monitor is held while polling, so addQueue's notify block waits up to the
                // 2-second poll before it can run.
                synchronized (this) {
                    if (queue == null)
                        return;
                    recordId = queue.poll(2, TimeUnit.SECONDS);
                    //如果队列没有任务则等待新任务
                    if (recordId == null) {
                        isWaiting = true;
                        // wait() releases the monitor until notified; continue then rechecks
                        // isRunning, so a stop during the wait exits the loop.
                        wait();
                        continue;
                    }
                    Log.d("UploadTask-run", "data:" + recordId);
                }
                // A non-numeric id or a missing record throws here, ending the worker thread;
                // TaskService starts a new one on its next upload command.
                CaseRecord cr = ECGDBManager.getInstance().searchCaseRecordById(Long.parseLong(recordId));
                Log.d("UploadTask-run", "start!!!!!!!!!!" + cr.getPatientName());
                int state = cr.getXmlState();
                // Records in any other state are skipped with no update and no broadcast.
                if (XmlState.DEALED.equals(state) || XmlState.WAITING.equals(state)) {
                    // Saving UPDATING first marks the record as in progress before the slow zip
                    // and web call.
                    cr.setXmlState(XmlState.UPDATING.getVal());
                    ECGDBManager.getInstance().updateCaseRecord(cr);
                    //处理xml
                    EcgWebService webService = App.getInstance().getECGWebService();//获取服务
                    EmrHuman emrHuman = getEmrHuman(cr);
                    EmrInfo emrInfo = getEmrInfo();
                    EcgFileInfo ecgFileInfo = getEcgFileInfo(cr);
                    EcgOtherParam otherParam = getEcgOtherParam(cr);
                    // No data means zipping or reading the xml failed: nothing is uploaded.
                    EcgResult result = ecgFileInfo.getData() == null ? null : webService.addECGInfo(
                            emrInfo,
                            emrHuman,
                            ecgFileInfo,
                            otherParam
                    );
                    // Success needs a non-empty server id; a null result or an empty id counts as
                    // failure.
                    if (result != null && result.getId() != null && result.getId().length() > 0) {
                        Log.d("UploadTask-run", "ok!!!!!!!!!!");
                        //成功 保存服务端id并改变状态
                        cr.setXmlState(XmlState.FINISH.getVal());
                        cr.setServerId(result.getId());
                        cr.setState(CaseRecord.State.WAITING_DIAGNOSE);
                        ECGDBManager.getInstance().updateCaseRecord(cr);
                    } else {
                        Log.d("UploadTask-run", "no result,error!!!!!!!!!!");
                        //失败 重置状态
                        cr.setXmlState(XmlState.DEALED.getVal());
                        ECGDBManager.getInstance().updateCaseRecord(cr);
                    }
                    // 广播上传结果
                    Intent intent = new Intent(MsgReceiver.MSG_BROADCAST_ACTION);
                    // Sent for success and failure alike; the record goes along under
                    // "patientFile" so receivers can read its new state.
                    intent.putExtra(MsgReceiver.TAG_RESULT, MsgReceiver.MSG_UPLOAD);
                    intent.putExtra("patientFile", cr);
                    App.getInstance().sendBroadcast(intent);
                    Log.d("UploadTask-run", "end!!!!!!!!!!");
                }
            }//while
        } catch (InterruptedException e) {
            e.printStackTrace();
            // Restores the interrupt flag that the exception cleared, then run ends and the thread
            // terminates.
            Thread.currentThread().interrupt();
        }
    }

    private EcgOtherParam getEcgOtherParam(CaseRecord cr) {
        EcgOtherParam param = new EcgOtherParam();
        // A non-empty id from the app's hospital info is used first; otherwise the current user's
        // remote hospital id is used.
        if (App.getInstance().getHospitalInfo() != null && !TextUtils.isEmpty(App.getInstance().getHospitalInfo().getId()))
            param.setRemoteHospitalId(App.getInstance().getHospitalInfo().getId());
        else
            param.setRemoteHospitalId(App.getInstance().getCurrentUser().getRemoteHospitalId());
        param.setChkProgram("chkProgram");
        param.setChkType("chkType");
        Map<String, String> map = new HashMap<>();
        map.put("localAdvice", cr.getDiagnosisReason());
        map.put("recordNumber", cr.getCaseNumber());
        map.put("offlineCreateTime", DateUtil.transformDateTime(cr.getCreateTime()));
        param.setOtherParams(map);
        return param;
    }

    private EcgFileInfo getEcgFileInfo(CaseRecord cr) {
        EcgFileInfo info = new EcgFileInfo();
        File tempZip = null;
        String zipFileName = XMLUtil.ECG_WAVE_ZIP_PATH + XMLUtil.getZipFilePath(cr.getStudyUID());
        tempZip = new File(zipFileName);
        if (!tempZip.getParentFile().exists())
            tempZip.getParentFile().mkdirs();
        // The data must be loaded into info before the finally block deletes the zip; exceptions
        // are only printed, so info is returned even when zipping fails.
        try {
            String src = XMLUtil.getEcgWaveXmlInfoFile(cr);
            ZipUtil.zip(src, zipFileName);//生成zip文件
            //保存文件信息
            ECGFileInfoHelper.load(info, tempZip);
            info.setSize(tempZip.length());
            info.setFileName(tempZip.getName());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (tempZip.exists())
                tempZip.delete();
        }
        return info;
    }

    private EmrHuman getEmrHuman(CaseRecord cr) {
        EmrHuman human = new EmrHuman();
        human.setRealName(cr.getPatientName());
        human.setAge(String.valueOf(cr.getPatientAge()));
        human.setIdentityCard(cr.getPatientIdentityNumber());
        // Gender 1 maps to the male label; every other value maps to the female label.
        human.setSex(cr.getPatientGender() == 1 ? "男" : "女");
        human.setMobile(cr.getPatientMobile());
        return human;
    }

    private EmrInfo getEmrInfo() {
        EmrInfo emrInfo = new EmrInfo();
        emrInfo.setUpdateUser(App.getInstance().getCurrentUser().getUserId());
        emrInfo.setHospitalId(App.getInstance().getCurrentUser().getHospitalId());
        return emrInfo;
    }

    @Override
    public void stop() {
        synchronized (this) {
            this.isRunning = false;
            if (this.isWaiting)
                notify();
            this.isWaiting = false;
            // Nulling the queue makes later addQueue calls return RES_FAIL; queued ids remain in
            // TaskService's queue object.
            this.queue = null;
        }
    }

    @Override
    public void clear() {
        // TaskService calls this only on a terminated worker, before handing the same queue to a
        // new task.
        this.queue = null;
    }

    /**
     * Example: with "5" already queued, addQueue("5") returns RES_EXIST (-2); an empty id or a
     * null queue returns RES_FAIL (0), as does offer when all 10 slots are full.
     */
    @Override
    public int addQueue(String element) {
        int res = Task.RES_FAIL;
        if (!StringUtils.isEmpty(element) && this.queue != null) {
            if (this.queue.contains(element))//如果已经存在 忽略任务
                res = Task.RES_EXIST;
            else if (this.queue.offer(element)) {//添加到任务
                // Only wakes the loop if it is parked in wait(); the flag is cleared under the
                // same monitor, so one wake-up is sent per wait.
                synchronized (this) {
                    if (isWaiting)
                        notify();
                    isWaiting = false;
                    res = Task.RES_SUCC;
                }
            }
        }
        return res;
    }
}
