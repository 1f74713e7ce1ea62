/*
 * Reads a case record's saved ECG XML on a background thread and decodes its waveform strings into
 * per-lead sample arrays, 12 leads for the standard waveform and 3 for the VCG waveform. A
 * cancellable progress dialog is shown from the constructor. The dialog and any decoded arrays
 * reach the callback in a map, or null reaches it when the task is cancelled.
 */
package com.cysaria.health.ecgcollector.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.cysaria.health.ecgcollector.R;
import com.cysaria.health.ecgcollector.app.App;
import com.cysaria.health.ecgcollector.entity.CaseRecord;
import com.cysaria.health.ecgcollector.helper.XMLUtil;
import com.cysaria.health.ecgcollector.utils.data.ECGBytesToShort;
import com.cysaria.health.ecgcollector.utils.data.WaveEncodeUtil;

import java.util.HashMap;
import java.util.Map;

/**
 *  解析XML生成波形数据
 */

public class AnalysisXMLTask extends AsyncTask<Object, Void, Integer> {
    private Activity activity;
    private AlertDialog alertDialog;
    private TaskCallback callback;
    private short[][] vcgWaveformData = null;
    private short[][] waveformData = null;

    public AnalysisXMLTask(Activity activity, TaskCallback callback) {
        this.activity = activity;
        this.callback = callback;
        // Must be called on the UI thread, since the dialog is built and shown here; the cancel
        // button closes the dialog and cancels the task with interruption.
        alertDialog = new AlertDialog.Builder(activity).setTitle(R.string.tip).setMessage(R.string.working).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.cancel();
                if (!isCancelled())
                    cancel(true);
            }
        }).create();
        alertDialog.show();
    }

    /**
     * Expects the CaseRecord as params[0]; returns 1 when reading succeeds even if neither
     * waveform key is present, and -1 with no params or on any exception.
     */
    @Override
    protected Integer doInBackground(Object[] params) {
        int res = -1;
        if (params.length >= 1) {
            CaseRecord record = (CaseRecord) params[0];
            try {
                new ECGBytesToShort();
                Map<String, Object> map = XMLUtil.readXml(
                        record,
                        App.getInstance().getAppSettings(),
                        XMLUtil.ECG_WAVE_XML_SAVE_PATH + XMLUtil.getXmlFilePath(record.getStudyUID())
                );
                WaveEncodeUtil waveEncodeUtil  = new WaveEncodeUtil();
                if(map.containsKey("WaveformData")){
                    waveformData = waveEncodeUtil.organiseLeadsData((String) map.get("WaveformData"), 12);
                }

                if(map.containsKey("VCGWaveformData")){
                     vcgWaveformData= waveEncodeUtil.organiseLeadsData((String) map.get("VCGWaveformData"), 3);
                }

                res = 1;
            } catch (Exception e) {
                e.printStackTrace();
                res = -1;
            }
        }
        return res;
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        if (isCancelled())
            callback.done(null);
        else {
            // The dialog is not dismissed here, so the callback has to close it.
            HashMap<String, Object> resultMap = new HashMap<>();
            resultMap.put("alertDialog", alertDialog);
            // On failure the map holds only the dialog.
            if (result > 0) {
                if(null != waveformData){
                    resultMap.put("WaveformData",waveformData);
                }
                if(null != vcgWaveformData){
                    resultMap.put("VCGWaveformData",vcgWaveformData);
                }
            }
            callback.done(resultMap);
        }
    }

    /**
     * A cancelled task gets this call instead of onPostExecute.
     */
    @Override
    protected void onCancelled(Integer result) {
        super.onCancelled(result);
        // Null tells the callback the run was cancelled, so implementations must accept null.
        callback.done(null);
    }
}
