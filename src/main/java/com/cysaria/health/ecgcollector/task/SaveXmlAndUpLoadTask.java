/*
 * Writes a case record's ECG waveforms to its XML file on a background thread. Once the file
 * exists, it stamps the record with the current user, the file size and the DEALED state and saves
 * it, which makes the record eligible for UploadTask. The outcome code goes to the callback in a
 * map under "result".
 */
package com.cysaria.health.ecgcollector.task;

import android.content.Context;
import android.os.AsyncTask;

import com.cysaria.health.ecgcollector.app.App;
import com.cysaria.health.ecgcollector.db.ECGDBManager;
import com.cysaria.health.ecgcollector.entity.CaseRecord;
import com.cysaria.health.ecgcollector.helper.XMLUtil;
import com.cysaria.health.ecgcollector.helper.XmlState;

import java.io.File;
import java.util.HashMap;

/**
 * 保存xml并更新病例记录的状态
 */

public class SaveXmlAndUpLoadTask extends AsyncTask<Object, Void, Integer> {
    private Context context;
    private TaskCallback callback;

    public SaveXmlAndUpLoadTask(Context context, TaskCallback callback) {
        this.context = context;
        this.callback = callback;
    }


    @Override
    protected Integer doInBackground(Object... params) {
        CaseRecord caseRecord = null;
        String normalWave = null;
        String vcgWave = null;
        // Cases fall through: three params fill vcgWave, normalWave and the record, two skip the
        // VCG wave, and one gives just the record; zero or more than three leaves the record null.
        switch (params.length) {
            case 3:
                vcgWave = (String) params[2];
            case 2:
                normalWave = (String) params[1];
            case 1:
                caseRecord = (CaseRecord) params[0];
                break;
        }
        int result;
        // Codes: -1 no record, -2 file missing after writing, 0 exception, 1 saved.
        if (caseRecord == null) {
            result = -1;
        } else {
            String xmlName = XMLUtil.ECG_WAVE_XML_SAVE_PATH + XMLUtil.getXmlFilePath(caseRecord.getStudyUID());
            try {
                XMLUtil.writeXml(caseRecord, App.getInstance().getAppSettings(), normalWave, vcgWave, xmlName);
                File file = new File(xmlName);
                if (file.exists()) {//xml已生成
                    // The stored file name is the study UID, the same key the XML path is derived
                    // from.
                    caseRecord.setFileName(caseRecord.getStudyUID());
                    caseRecord.setStudyUID(caseRecord.getStudyUID());
                    caseRecord.setUserName(App.getInstance().getCurrentUser().getUserName());
                    caseRecord.setUserId(App.getInstance().getCurrentUser().getUserId());
                    caseRecord.setXmlFileSize(file.length());
                    caseRecord.setXmlState(XmlState.DEALED.getVal());
                    ECGDBManager.getInstance().updateCaseRecord(caseRecord);
                    result = 1;
                } else {
                    result = -2;//无法生成xml文件
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = 0;
            }
        }
        return result;
    }

    /**
     * A cancelled task never reaches the callback, since onCancelled is not overridden.
     */
    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        if (isCancelled())
            return;
        else {
            HashMap<String, Object> resultMap = new HashMap<>();
            resultMap.put("result", result);
            callback.done(resultMap);
        }
    }
}
