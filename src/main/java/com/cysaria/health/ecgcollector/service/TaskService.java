/*
 * Background service that takes upload requests as start commands, each carrying a case-record id,
 * and feeds them into a bounded queue read by one worker thread running UploadTask. Each upload
 * command first restarts the worker if it has terminated, then adds the id, and broadcasts a toast
 * tip to MsgReceiver if the queue rejects it. The queue outlives any single worker, so waiting ids
 * survive a restart; onDestroy stops the worker through its task.
 */
package com.cysaria.health.ecgcollector.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.cysaria.health.ecgcollector.receiver.MsgReceiver;
import com.cysaria.health.ecgcollector.task.Task;
import com.cysaria.health.ecgcollector.task.UploadTask;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 此服务用于记录将要处理的任务，并在后台执行，前台通过消息广播MsgReceiver提供处理异常信息
 */
public class TaskService extends Service {
    public static final String SERVER_TAG = "com.cysaria.service.TaskService";
    /**
     * 后台执行的任务类别，现在只有上传任务
     */
    public static final String TASK_TYPE = "task_type";
    /**
     * 上传任务类别
     */
    public static final int TASK_TYPE_UPLOAD = 1;
    /**
     * 任务对象id，上传的时候为病例记录id
     */
    public static final String TASK_OBJ_ID = "obj_id";
    private TaskThread uploadTaskThread;
    /**
     * Capacity 10; the same queue object is handed to every UploadTask the service creates.
     */
    private BlockingQueue<String> uploadQueue;
    private HandlerTaskThreadFactory factory = new HandlerTaskThreadFactory();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        uploadQueue = new LinkedBlockingDeque<>(10);
        uploadTaskThread = factory.newThread(new UploadTask(uploadQueue, this));
        uploadTaskThread.start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The default return value lets the system restart the service with a null intent, which
        // is skipped here.
        if (intent != null) {
            int taskType = intent.getIntExtra(TASK_TYPE, 0);
            String objId = intent.getStringExtra(TASK_OBJ_ID);
            // -2 equals Task.RES_EXIST, so an unknown task type is reported silently, like a
            // duplicate.
            int result = -2;
            switch (taskType) {
                case TASK_TYPE_UPLOAD: {
                    // The worker is restarted before enqueueing, otherwise the id would sit in a
                    // queue that no thread reads.
                    checkTaskThread(TASK_TYPE_UPLOAD);
                    result = uploadTaskThread.addQueue(objId);
                    break;
                }
                default:
                    break;
            }
            message(result);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 保存结果提示消息
     *
     * @param result
     */
    private void message(int result) {
        String tip = "";
        boolean msg = false;
        // Only RES_FAIL produces a tip; UploadTask.addQueue returns it for a full queue, an empty
        // id or a stopped task, and all three show the same queue-full text.
        switch (result) {
            case Task.RES_FAIL:
                tip = "队列中已满，请稍后再试";
                msg = true;
                break;
            case Task.RES_SUCC:
            default:
                break;
        }
        if (msg) {
            Intent intentMsg = new Intent(MsgReceiver.MSG_BROADCAST_ACTION);
            intentMsg.putExtra(MsgReceiver.TAG_RESULT, MsgReceiver.MSG_TIP);
            intentMsg.putExtra(MsgReceiver.TAG_TIP, tip);
            sendBroadcast(intentMsg);
        }
    }

    @Override
    public void onDestroy() {
        stop();
        super.onDestroy();

    }

    private void checkTaskThread(int taskType) {
        switch (taskType) {
            case TASK_TYPE_UPLOAD: {
                if (uploadTaskThread.getState() == Thread.State.TERMINATED) {
                    // clear() only drops the dead task's reference to the queue; the queue and its
                    // waiting ids are reused by the new task.
                    uploadTaskThread.clear();
                    uploadTaskThread = factory.newThread(new UploadTask(uploadQueue, this));
                    uploadTaskThread.start();
                }
                break;
            }
            default:
                break;
        }
    }

    /***
     * 停止所有任务
     */
    public void stop() {
        if (uploadTaskThread != null) {
            uploadTaskThread.stopTask();
        }
    }

    static class TaskThread extends Thread {

        private Task<String> task;

        public TaskThread(ThreadGroup group, Task task, String name, long stackSize) {
            // A stack size of 0 makes the Thread constructor ignore that argument.
            super(group, task, name, stackSize);
            this.task = task;
        }

        public void stopTask() {
            if (this.task != null) {
                this.task.stop();
            }
        }

        public void clear() {
            if (this.task != null) {
                this.task.clear();
            }
        }

        public int addQueue(String element) {
            return this.task.addQueue(element);
        }
    }

    /**
     * Only prints the trace, so an exception in the upload loop ends the worker without ending the
     * process; checkTaskThread starts a new worker on the next upload command.
     */
    static class TUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
        @Override
        public void uncaughtException(Thread t, Throwable e) {
            e.printStackTrace();
        }
    }

    static class HandlerTaskThreadFactory {
        /**
         * Static, so each factory instance gets its own pool number; threadNumber counts per
         * factory, giving s-ecg-pool-1-thread-1, then s-ecg-pool-1-thread-2 after a restart.
         */
        private static final AtomicInteger poolNumber = new AtomicInteger(1);
        private final ThreadGroup group;
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private final String namePrefix;

        HandlerTaskThreadFactory() {
            SecurityManager s = System.getSecurityManager();
            group = (s != null) ? s.getThreadGroup() : Thread.currentThread().getThreadGroup();
            namePrefix = "s-ecg-pool-" + poolNumber.getAndIncrement() + "-thread-";
        }

        public TaskThread newThread(Task task) {
            String threadName = namePrefix + threadNumber.getAndIncrement();

            TaskThread thread = new TaskThread(group, task, threadName, 0);
            // Threads inherit daemon status and priority from their creator, so both are reset:
            // workers are non-daemon at normal priority.
            if (thread.isDaemon())
                thread.setDaemon(false);
            if (thread.getPriority() != Thread.NORM_PRIORITY)
                thread.setPriority(Thread.NORM_PRIORITY);
            thread.setUncaughtExceptionHandler(new TUncaughtExceptionHandler());
            return thread;
        }
    }
}
