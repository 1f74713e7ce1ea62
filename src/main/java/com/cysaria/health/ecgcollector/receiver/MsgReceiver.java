/*
 * Receives broadcasts on MSG_BROADCAST_ACTION and reads an integer message code from the "result"
 * extra. Only the tip code is acted on, by showing the "tip" extra as a short toast. The other
 * codes are constants shared with senders; UploadTask, for one, tags its broadcasts with
 * MSG_UPLOAD.
 */
package com.cysaria.health.ecgcollector.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

/**
 * 消息处理类
 */
public class MsgReceiver extends BroadcastReceiver {
    /**
     * Action string that both TaskService and UploadTask set on the intents they broadcast.
     */
    public static final String MSG_BROADCAST_ACTION = "COM.WPH.BRD.MSG.RECEIVER";
    /**
     * Intent 内容对应的值，用于消息的区分
     */
    public static final String TAG_RESULT = "result";
    /**
     * 消息提示
     */
    public static final int MSG_TIP = 999;
    /**
     * 上传病例消息
     */
    public static final int MSG_UPLOAD = 20;
    /**
     * XML文件处理完成消息
     */
    public static final int MSG_XML_DEALED = 21;
    /**
     * PDF检测报告存在消息
     */
    public static final int MSG_PDF_HAS = 22;
    /**
     * PDF检测报告已下载完成消息
     */
    public static final int MSG_PDF_FINISH = 23;
    /**
     * 删除消息
     */
    public static final int MSG_DELETE = 1000;
    /**
     * {@link #TAG_RESULT} 对应的value值为 {@link #MSG_TIP} 时的内容提示信息
     */
    public static final String TAG_TIP = "tip";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra yields -1, which matches no code, so the intent is ignored.
        int flag = intent.getIntExtra(TAG_RESULT, -1);
        // Codes other than MSG_TIP, including MSG_UPLOAD, get no handling in this receiver.
        if (flag == MSG_TIP) {
            String msg = intent.getStringExtra(TAG_TIP);
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }


}
