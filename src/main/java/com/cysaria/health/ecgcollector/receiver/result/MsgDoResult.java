package com.cysaria.health.ecgcollector.receiver.result;

import android.content.Context;
import android.content.Intent;

public interface MsgDoResult {
    /**
     * 处理完消息要做的操作
     *
     * @param context 上下文信息
     * @param intent  消息
     */
    void doneMessage(Context context, Intent intent);
}
