/*
 * Broadcast receiver whose onReceive and startAPP bodies are empty, so a delivered broadcast
 * triggers no action here.
 */
package com.cysaria.health.ecgcollector.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class UsbHostRroadCastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }

    public void startAPP(Context context){
    }
}
