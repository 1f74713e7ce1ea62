package com.cysaria.health.ecgcollector.helper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cysaria.health.ecgcollector.entity.CaseRecord;
import com.cysaria.health.ecgcollector.service.TaskService;

public class ServerHelper {

    /**
     * 启动后台任务服务
     * @param context 上下文
     * @param patientFile 病例信息
     */
    public static void startTaskServer(Context context, CaseRecord patientFile, int taskType) {
        Intent intent = new Intent();
        intent.setClass(context, TaskService.class);
        Bundle extras = new Bundle();
        extras.putInt(TaskService.TASK_TYPE, taskType);
        // The id is sent as a string under TASK_OBJ_ID, next to TASK_TYPE; TaskService must read
        // these exact keys and types.
        extras.putString(TaskService.TASK_OBJ_ID, "" + patientFile.getId());
        intent.putExtras(extras);
        // 启动TaskService
        context.startService(intent);
    }

    /**
     * 停止后台任务服务
     * @param context 上下文
     */
    public static void stopTaskServer(Context context, Class serverClz) {
        // Stops whichever service class is passed, not only TaskService.
        Intent intent = new Intent(context, serverClz);
        // 停止指定类的Service
        context.stopService(intent);
    }


}
