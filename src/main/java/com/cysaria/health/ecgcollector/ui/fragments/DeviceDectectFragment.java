/*
 * Drives a 12-lead ECG capture from a USB serial device opened through the D2xx library.
 * connectDevice opens and configures the device and starts ReadThread. ReadThread joins incoming
 * bytes into checked 16-byte packets, decodes and filters them with the shared mDecoder, appends
 * them to the recording and posts them to WaveView. When the recording array fills, the read
 * thread encodes it and posts saveRecord to the main thread, which disconnects, stores the case
 * through SaveXmlAndUpLoadTask and finishes the activity on success. mState is changed on the main
 * thread and drives the button, while the recording buffer is shared with the read thread under
 * mRecordLock.
 */
package com.cysaria.health.ecgcollector.ui.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cysaria.health.common.utils.ToastUtil;
import com.cysaria.health.ecgcollector.app.App;
import com.cysaria.health.ecgcollector.entity.CaseRecord;
import com.cysaria.health.ecgcollector.entity.SettingsBean;
import com.cysaria.health.ecgcollector.helper.DeviceType;
import com.cysaria.health.ecgcollector.task.SaveXmlAndUpLoadTask;
import com.cysaria.health.ecgcollector.task.TaskCallback;
import com.cysaria.health.ecgcollector.ui.activities.CollectionECGDataActivity;
import com.cysaria.health.ecgcollector.utils.StringUtils;
import com.cysaria.health.ecgcollector.utils.data.ECGBytesToShort;
import com.cysaria.health.ecgcollector.utils.data.WaveEncodeUtil;
import com.cysaria.health.ecgcollector.utils.data.WaveformAnalysisUtil;
import com.ftdi.j2xx.D2xxManager;
import com.ftdi.j2xx.FT_Device;

import java.util.Map;

/**
 * 卡尔威尔(Carewell) USB 心电采集界面.
 * <p>
 * 找到并打开 FTDI 采集盒, 持续读取 16 字节一包的数据, 用 ECGBytesToShort 解码、滤波,
 * 用 WaveformAnalysisUtil 实时画出 12 导联波形. 点"开始采集"后按设置的采集时间记录数据,
 * 记录完成后用 WaveEncodeUtil 编码, 交给 SaveXmlAndUpLoadTask 写成 XML 并更新病例,
 * 病例置为待上传, 然后带着结果返回调用方.
 * <p>
 * 返回数据: RESULT_OK, 不带 extras.
 */
public class DeviceDectectFragment extends Fragment {

    // 串口参数: 数据流为每秒 1000 包 x 16 字节, 需要至少 160000 波特
    private static final int BAUD_RATE = 460800;
    // 每秒采样数(每包一个采样)
    private static final int SAMPLE_RATE = 1000;
    private static final int PACKET_LENGTH = 16;
    private static final int LEAD_COUNT = 12;
    // 每次最多读取的字节数(约 100ms 的数据)
    private static final int READ_BUFFER_SIZE = PACKET_LENGTH * 100;

    /**
     * STATE_SAVING blocks reconnection in onResume and disables the button until the save result
     * arrives.
     */
    private static final int STATE_NO_DEVICE = 0;
    private static final int STATE_READY = 1;
    private static final int STATE_RECORDING = 2;
    private static final int STATE_SAVING = 3;

    private Context mContext;
    private D2xxManager mD2xxManager;
    private CaseRecord mCaseRecord;
    private SettingsBean mSettings;

    private FT_Device mDevice;
    private ReadThread mReadThread;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final ECGBytesToShort mDecoder = new ECGBytesToShort();

    private TextView mStatusTv;
    private Button mActionBtn;
    private WaveView mWaveView;

    private int mState = STATE_NO_DEVICE;

    // 记录中的数据(未排序的 12 导联), 只由读取线程写入
    private final Object mRecordLock = new Object();
    private short[][] mRecordData;
    private int mRecordedCount;
    /**
     * Tells appendRecord whether to keep incoming samples; it is cleared when the array fills or
     * recording is stopped.
     */
    private boolean mRecording;

    public DeviceDectectFragment() {
    }

    /**
     * When the system recreates the Fragment only the no-argument constructor runs, so onCreate
     * fills in the case record and the driver manager.
     */
    @SuppressLint("ValidFragment")
    public DeviceDectectFragment(Context context, D2xxManager d2xxManager, CaseRecord caseRecord) {
        mContext = context;
        mD2xxManager = d2xxManager;
        mCaseRecord = caseRecord;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSettings = App.getInstance().getAppSettings();
        if (mCaseRecord == null && getActivity() != null) {
            // 系统重建 Fragment 时走无参构造, 病例从 Activity 的启动参数中取
            mCaseRecord = getActivity().getIntent().getParcelableExtra("patient");
        }
        // Falls back to the static manager held by CollectionECGDataActivity. If that is null too,
        // connectDevice reports a driver failure.
        if (mD2xxManager == null) {
            mD2xxManager = CollectionECGDataActivity.ftD2xx;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Context context = inflater.getContext();
        int padding = dp(12);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        // 顶部: 患者与设备状态
        LinearLayout topBar = new LinearLayout(context);
        topBar.setOrientation(LinearLayout.VERTICAL);
        topBar.setPadding(padding, padding, padding, padding);
        TextView patientTv = new TextView(context);
        patientTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        patientTv.setTextColor(Color.BLACK);
        patientTv.setText(mCaseRecord == null ? "心电采集" : "心电采集  " + mCaseRecord.getPatientName());
        topBar.addView(patientTv);
        mStatusTv = new TextView(context);
        mStatusTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mStatusTv.setTextColor(Color.DKGRAY);
        topBar.addView(mStatusTv);
        root.addView(topBar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // 中间: 波形, 12 导联较高时可上下滚动
        ScrollView scrollView = new ScrollView(context);
        mWaveView = new WaveView(context);
        scrollView.addView(mWaveView, new ScrollView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        // 底部: 操作按钮
        mActionBtn = new Button(context);
        mActionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onActionClick();
            }
        });
        LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        btnParams.setMargins(padding, padding, padding, padding);
        btnParams.gravity = Gravity.CENTER_HORIZONTAL;
        root.addView(mActionBtn, btnParams);

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reconnects, because onPause released the device. During a save the device
        // stays closed.
        if (mState != STATE_SAVING) {
            connectDevice();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mState == STATE_RECORDING) {
            ToastUtil.showToast("采集已中断");
        }
        disconnectDevice();
        // The saving state is kept so the disabled button and its status stay until the save
        // callback.
        if (mState != STATE_SAVING) {
            setState(STATE_NO_DEVICE, "");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
    }

    private void onActionClick() {
        switch (mState) {
            case STATE_NO_DEVICE:
                connectDevice();
                break;
            case STATE_READY:
                startRecording();
                break;
            // Stopping drops the samples collected so far, and the next start begins a new buffer.
            case STATE_RECORDING:
                stopRecording();
                setState(STATE_READY, "设备已连接, 采集已停止");
                break;
        }
    }

    /**
     * 查找并打开采集盒, 成功后开始读取并显示波形
     */
    private void connectDevice() {
        // The old thread and handle are released before a new device is opened.
        disconnectDevice();
        if (mD2xxManager == null) {
            setState(STATE_NO_DEVICE, "USB驱动初始化失败");
            return;
        }
        setState(STATE_NO_DEVICE, "正在检测设备...");
        int deviceCount = mD2xxManager.createDeviceInfoList(mContext);
        if (deviceCount <= 0) {
            setState(STATE_NO_DEVICE, "未检测到心电采集设备, 请连接后重试");
            return;
        }
        // The device index is shared through static fields of CollectionECGDataActivity. An
        // out-of-range index falls back to the first device; for example, index 2 with one device
        // found opens index 0.
        int index = CollectionECGDataActivity.currect_index;
        if (index < 0 || index >= deviceCount) {
            index = 0;
        }
        FT_Device device = mD2xxManager.openByIndex(mContext, index);
        if (device == null || !device.isOpen()) {
            setState(STATE_NO_DEVICE, "无法打开心电采集设备");
            return;
        }
        CollectionECGDataActivity.currect_index = index;
        CollectionECGDataActivity.old_index = index;

        // The device is reset and set to the baud rate, 8 data bits, 1 stop bit, no parity and no
        // flow control. Purging both buffers discards bytes queued before this connection, so the
        // read thread starts from fresh data.
        device.setBitMode((byte) 0, D2xxManager.FT_BITMODE_RESET);
        device.setBaudRate(BAUD_RATE);
        device.setDataCharacteristics(D2xxManager.FT_DATA_BITS_8, D2xxManager.FT_STOP_BITS_1,
                D2xxManager.FT_PARITY_NONE);
        device.setFlowControl(D2xxManager.FT_FLOW_NONE, (byte) 0x11, (byte) 0x13);
        device.setLatencyTimer((byte) 16);
        device.purge((byte) (D2xxManager.FT_PURGE_TX | D2xxManager.FT_PURGE_RX));
        mDevice = device;

        mReadThread = new ReadThread(device);
        mReadThread.start();
        setState(STATE_READY, "设备已连接");
    }

    private void disconnectDevice() {
        // Any unfinished recording is discarded when the device is released.
        stopRecording();
        if (mReadThread != null) {
            mReadThread.quit();
            try {
                // 等读取线程退出, 解码器(滤波状态)不能被两个线程同时使用
                mReadThread.join(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mReadThread = null;
        }
        if (mDevice != null) {
            mDevice.close();
            mDevice = null;
            // old_index is reset to -1 once the device is closed, and connectDevice sets it back
            // to the opened index.
            CollectionECGDataActivity.old_index = -1;
        }
    }

    /**
     * 采集时长(秒): 常规心电按设置的秒数, 开启心率变异/向量检查时取其分钟数中较长的
     */
    private int getRecordSeconds() {
        // Example: a normal ECG of 10 s with HRV on at 5 minutes gives max(10, 300) = 300 s. If no
        // study type is enabled the result is 0, and it falls back to the normal time.
        int seconds = mSettings.isStudyECG() ? mSettings.getColTimeNormal() : 0;
        if (mSettings.isStudyHRV()) {
            seconds = Math.max(seconds, mSettings.getColTimeHRV() * 60);
        }
        if (mSettings.isStudyVCG()) {
            seconds = Math.max(seconds, mSettings.getColTimeVCG() * 60);
        }
        if (seconds <= 0) {
            seconds = mSettings.getColTimeNormal();
        }
        return seconds;
    }

    private void startRecording() {
        // The whole recording is allocated up front. For example, 300 s gives 300000 samples per
        // lead, and 12 leads of shorts take about 7.2 MB.
        int total = getRecordSeconds() * SAMPLE_RATE;
        synchronized (mRecordLock) {
            mRecordData = new short[LEAD_COUNT][total];
            mRecordedCount = 0;
            mRecording = true;
        }
        setState(STATE_RECORDING, "正在采集, 剩余 " + getRecordSeconds() + " 秒");
    }

    private void stopRecording() {
        synchronized (mRecordLock) {
            mRecording = false;
            mRecordData = null;
            mRecordedCount = 0;
        }
    }

    /**
     * 读取线程调用: 把一段解码后的数据追加到记录中. 记录满时返回完整的数据, 否则返回 null
     */
    private short[][] appendRecord(short[][] leads) {
        // Called on the read thread; the lock keeps stopRecording on the main thread from swapping
        // the array in the middle of a copy.
        synchronized (mRecordLock) {
            if (!mRecording || mRecordData == null) {
                return null;
            }
            int total = mRecordData[0].length;
            // Samples past the end of the array are dropped. For example, 100 new samples with 40
            // slots left copies 40 and completes the record.
            int count = Math.min(leads[0].length, total - mRecordedCount);
            for (int i = 0; i < LEAD_COUNT; i++) {
                System.arraycopy(leads[i], 0, mRecordData[i], mRecordedCount, count);
            }
            mRecordedCount += count;
            // Rounded up: 1500 samples left gives (1500 + 999) / 1000 = 2 seconds.
            final int remainSeconds = (total - mRecordedCount + SAMPLE_RATE - 1) / SAMPLE_RATE;
            if (mRecordedCount < total) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The state check skips the update if recording was stopped after this was
                        // posted.
                        if (mState == STATE_RECORDING) {
                            mStatusTv.setText("正在采集, 剩余 " + remainSeconds + " 秒");
                        }
                    }
                });
                return null;
            }
            // Clearing the fields inside the lock hands the full array to this caller alone and
            // stops further appends.
            short[][] result = mRecordData;
            mRecording = false;
            mRecordData = null;
            mRecordedCount = 0;
            return result;
        }
    }

    /**
     * 读取线程调用: 记录完成, 编码后回到主线程保存
     */
    private void onRecordComplete(short[][] record) {
        // Encoding happens on the read thread, and only the finished strings are posted to the
        // main thread. The record was stored in decoder order and is sorted only here.
        WaveEncodeUtil encodeUtil = new WaveEncodeUtil();
        // 十二导按 I, II, III, aVR, aVL, aVF, V1-V6 排列
        final String normalWave = encodeUtil.organiseLeadsData(mDecoder.leadSortThe12(record));
        // 向量: 由测得的导联算出的三个 Frank 导联
        final String vcgWave = mSettings.isStudyVCG()
                ? encodeUtil.organiseLeadsData(mDecoder.frankLeadData(record)) : null;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                saveRecord(normalWave, vcgWave);
            }
        });
    }

    private void saveRecord(String normalWave, String vcgWave) {
        // The post may arrive after the fragment was removed, in which case the record is not
        // saved.
        if (!isAdded()) {
            return;
        }
        // Closing the device first means no further samples are read or drawn while the save runs.
        disconnectDevice();
        setState(STATE_SAVING, "正在保存...");

        mCaseRecord.setDeviceType(DeviceType.TYPE_CAREWELL.name());
        mCaseRecord.setStudyUID(StringUtils.getMyUUID());
        final CaseRecord.State oldState = mCaseRecord.getState();
        // SaveXmlAndUpLoadTask 写完 XML 后把病例存入数据库, 状态随之保存为待上传
        mCaseRecord.setState(CaseRecord.State.WAITING_UPLOAD);
        new SaveXmlAndUpLoadTask(mContext, new TaskCallback() {
            @Override
            public void done(Map<String, Object> res) {
                // The task reports success as an Integer 1 under the key result. On any other
                // value the case state is restored to what it was before this save.
                if ((Integer) res.get("result") == 1) {
                    onSaveSuccess();
                } else {
                    mCaseRecord.setState(oldState);
                    onSaveFailed();
                }
            }
        }).execute(mCaseRecord, normalWave, vcgWave);
    }

    private void onSaveSuccess() {
        ToastUtil.showToast("采集完成");
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    private void onSaveFailed() {
        ToastUtil.showToast("保存采集数据失败");
        // The state is set directly so the button is enabled again. If the fragment is not
        // resumed, onResume reconnects later because the state is no longer STATE_SAVING.
        mState = STATE_NO_DEVICE;
        if (isResumed()) {
            connectDevice();
        }
    }

    private void setState(int state, String status) {
        mState = state;
        // Before onCreateView there are no views, so only the state is stored.
        if (mStatusTv == null) {
            return;
        }
        mStatusTv.setText(status);
        switch (state) {
            case STATE_NO_DEVICE:
                mActionBtn.setText("重新检测");
                mActionBtn.setEnabled(true);
                break;
            case STATE_READY:
                mActionBtn.setText("开始采集");
                mActionBtn.setEnabled(true);
                break;
            case STATE_RECORDING:
                mActionBtn.setText("停止采集");
                mActionBtn.setEnabled(true);
                break;
            case STATE_SAVING:
                mActionBtn.setText("开始采集");
                mActionBtn.setEnabled(false);
                break;
        }
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    /**
     * 从设备读取数据的线程: 对齐数据包, 解码、滤波, 记录并画出波形
     */
    private class ReadThread extends Thread {
        private final FT_Device mFtDevice;
        /**
         * Written by quit on the main thread and read by the loop, so volatile makes the stop
         * visible to this thread.
         */
        private volatile boolean mRunning = true;
        // 上次读取剩下的不足一包的字节
        private byte[] mPending = new byte[0];

        ReadThread(FT_Device device) {
            super("ecg-device-read");
            mFtDevice = device;
        }

        /**
         * Interrupting wakes the thread from its 20 ms sleep so it exits without waiting.
         */
        void quit() {
            mRunning = false;
            interrupt();
        }

        @Override
        public void run() {
            // 新的数据流, 滤波器从头开始
            mDecoder.clearFilterWave();
            byte[] buffer = new byte[READ_BUFFER_SIZE];
            while (mRunning) {
                int available = mFtDevice.getQueueStatus();
                if (available < 0) {
                    // 设备已关闭或拔出
                    if (mRunning) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Only the current thread may tear down the connection, so a
                                // thread replaced by a newer connect cannot close the new device.
                                if (mReadThread == ReadThread.this) {
                                    disconnectDevice();
                                    setState(STATE_NO_DEVICE, "心电采集设备已断开");
                                }
                            }
                        });
                    }
                    return;
                }
                // With less than one packet waiting, the thread sleeps briefly instead of
                // spinning, and an interrupt from quit ends it.
                if (available < PACKET_LENGTH) {
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        return;
                    }
                    continue;
                }
                // At most one buffer of 1600 bytes is read per pass; anything beyond that stays
                // queued for the next loop.
                int length = mFtDevice.read(buffer, Math.min(available, buffer.length), 0);
                if (length > 0 && mRunning) {
                    onBytesRead(buffer, length);
                }
            }
        }

        private void onBytesRead(byte[] buffer, int length) {
            // Leftover bytes from the previous read are put in front, so a packet split across two
            // reads is joined.
            byte[] data = new byte[mPending.length + length];
            System.arraycopy(mPending, 0, data, 0, mPending.length);
            System.arraycopy(buffer, 0, data, mPending.length, length);

            int start = findPacketStart(data);
            if (start < 0) {
                // 还找不到完整的包头, 保留最后不足一包的字节
                int keep = Math.min(data.length, PACKET_LENGTH - 1);
                mPending = new byte[keep];
                System.arraycopy(data, data.length - keep, mPending, 0, keep);
                return;
            }
            // Bytes before start are discarded and only whole packets are decoded. For example, 48
            // bytes with start 3 give 32 packet bytes, and 13 bytes are kept for the next read.
            int packetBytes = (data.length - start) / PACKET_LENGTH * PACKET_LENGTH;
            byte[] packets = new byte[packetBytes];
            System.arraycopy(data, start, packets, 0, packetBytes);
            int rest = data.length - start - packetBytes;
            mPending = new byte[rest];
            System.arraycopy(data, start + packetBytes, mPending, 0, rest);

            // The raw leads go into the recording first; sorting into display order is done
            // separately for drawing.
            short[][] leads = mDecoder.bytesToLeadData(packets, mWaveView, mSettings);
            leads = mDecoder.filterLeadsData(leads, mSettings);

            final short[][] record = appendRecord(leads);
            final short[][] sorted = mDecoder.leadSortThe12(leads);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mWaveView != null) {
                        mWaveView.drawLeads(sorted);
                    }
                }
            });
            // onRecordComplete runs on this thread after the chunk that filled the array has been
            // posted for drawing.
            if (record != null) {
                onRecordComplete(record);
            }
        }

        /**
         * 找到第一个完整且校验正确的数据包的起点: 0x0F 开头, 第 16 字节为前 15 字节之和的低 8 位
         */
        private int findPacketStart(byte[] data) {
            for (int i = 0; i + PACKET_LENGTH <= data.length; i++) {
                if (data[i] != 0x0F) {
                    continue;
                }
                int sum = 0;
                for (int j = 0; j < PACKET_LENGTH - 1; j++) {
                    // Bytes are masked to 0-255 before summing. For example, a sum of 0x312
                    // matches a last byte of 0x12.
                    sum += data[i + j] & 0xFF;
                }
                if ((byte) (sum & 0xFF) == data[i + PACKET_LENGTH - 1]) {
                    return i;
                }
            }
            return -1;
        }
    }

    /**
     * 画实时波形的 View. 高度按 12 导联的排布(每导联 11 个小格)由宽度算出.
     */
    private class WaveView extends View {
        private final WaveformAnalysisUtil mWaveUtil = new WaveformAnalysisUtil();
        private final Paint mWavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private Bitmap mWaveBitmap;

        WaveView(Context context) {
            super(context);
            mWavePaint.setStrokeWidth(1.5f);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            float grid = mWaveUtil.getGridSpace();
            // The height is derived from the grid size, so the ScrollView can scroll when the
            // leads do not fit.
            int height = (int) (grid * (LEAD_COUNT * 11 + WaveformAnalysisUtil.SMALL_GRID_COUNT));
            setMeasuredDimension(width, height);
        }

        void drawLeads(short[][] leads) {
            if (getWidth() <= 0 || getHeight() <= 0 || leads.length == 0 || leads[0].length == 0) {
                return;
            }
            // The grid bitmap is made on the first draw, after layout, and then reused. Each chunk
            // of leads is drawn onto it with its own sample count.
            if (mWaveBitmap == null) {
                mWaveBitmap = mWaveUtil.getWaveGridBmp(this);
            }
            Canvas canvas = new Canvas(mWaveBitmap);
            mWaveUtil.drawWaveAll(canvas, leads, mWavePaint, leads[0].length);
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (mWaveBitmap != null) {
                canvas.drawBitmap(mWaveBitmap, 0, 0, null);
            }
        }
    }
}
