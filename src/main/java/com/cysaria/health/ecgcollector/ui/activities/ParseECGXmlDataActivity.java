/*
 * Shows one saved ECG case record as a scrollable waveform image and lets the user send it to the
 * server. onCreate reads the CaseRecord from the intent, and initView wires the buttons and starts
 * an AnalysisXMLTask for that record. The task's done callback receives a map of results, draws
 * the waveform through drawWaveImageView and fills in the duration and speed/gain labels.
 * drawWaveImageView sizes the ImageView to the waveform width and, when no bitmap is cached yet,
 * paints grid and traces into a new bitmap through the shared WaveformAnalysisUtil. The submit
 * button starts an upload through ServerHelper only while a network connection is active.
 */
package com.cysaria.health.ecgcollector.ui.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cysaria.health.common.mvp.BasePresenter;
import com.cysaria.health.common.ui.activities.BaseActivity;
import com.cysaria.health.common.utils.DensityUtil;
import com.cysaria.health.ecgcollector.R;
import com.cysaria.health.ecgcollector.app.App;
import com.cysaria.health.ecgcollector.entity.CaseRecord;
import com.cysaria.health.ecgcollector.helper.ServerHelper;
import com.cysaria.health.ecgcollector.helper.XmlState;
import com.cysaria.health.ecgcollector.service.TaskService;
import com.cysaria.health.ecgcollector.task.AnalysisXMLTask;
import com.cysaria.health.ecgcollector.task.TaskCallback;
import com.cysaria.health.ecgcollector.utils.data.WaveformAnalysisUtil;

import java.util.Map;

/**
 * 解析采集XML数据
 */

public class ParseECGXmlDataActivity extends BaseActivity {
    /**
     * Cached VCG image. drawWaveImageView only paints when it is handed null, so once this holds a
     * bitmap a later call returns it unchanged.
     */
    private Bitmap VCGWaveBackBmp = null;// VCG
    private short[][] VCGWaveformData = null;
    /**
     * Every row is indexed by sample, and the length of row 0 sets both the bitmap width and the
     * duration label.
     */
    private short[][] WaveformData = null;// 89+12波形数据
    LinearLayout btnBack = null;//返回
    Button btnSubmit = null;// 提交按钮
    LinearLayout dataTypeInfo = null;//波形数据类型标识
    private ImageView displayData = null;// 要显示的数据
    /**
     * Set once the main waveform has been drawn, so that VCG data arriving in the same result map
     * does not replace it on screen.
     */
    private boolean isNormal = false;
    private boolean isStartTask = false;
    Paint mPaint = null;// 主要用于画笔
    private CaseRecord mCaseRecord = null;// 病人文件信息
    private WaveformAnalysisUtil util = null;
    private Bitmap waveBackBmp = null; // 12导及89联针的波形Backbmp
    private AnalysisXMLTask xmlAnalyTask = null;
    TextView xmlDataTime = null;// XML数据时间
    TextView xmlGranSpeed = null;// 走速与增益
    Context context = null;

    @Override
    protected BasePresenter initPresenter() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parse_xml_data);
        // initView reads this record's XML state and hands it to the analysis task, so the intent
        // must carry it under the key "patientFile".
        mCaseRecord = this.getIntent().getParcelableExtra("patientFile");
        util = new WaveformAnalysisUtil();
        context = this;
        initView();
    }
    private void initView() {
        mPaint = new Paint();
        mPaint.setColor(Color.BLUE);

        btnSubmit = findViewById(R.id.xml_insp_submit_btn);
        xmlGranSpeed = findViewById(R.id.xml_gran_speed);
        xmlDataTime = findViewById(R.id.xml_data_time);
        displayData  = findViewById(R.id.xml_display_data);
        dataTypeInfo = findViewById(R.id.xml_display_style);
        btnBack = findViewById(R.id.iv_return);

        // Only the DEALED state (a saved record, which UploadTask accepts) gets a click handler.
        // FINISH just shows the submitted label, and any other state keeps the button as laid out.
        if(XmlState.DEALED.equals(mCaseRecord.getXmlState())) {
            btnSubmit.setText("点击提交");
            btnSubmit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                    // Submission starts only with an active connection, and only once. Otherwise
                    // the label is unchanged, so the user can tap again to retry.
                    if (info != null && info.isConnected()) {
                        Toast.makeText(ParseECGXmlDataActivity.this, "数据已在后台提交", Toast.LENGTH_SHORT)
                                .show();
                        ServerHelper.startTaskServer(context, mCaseRecord, TaskService.TASK_TYPE_UPLOAD);
                        btnSubmit.setText("已提交");
                        btnSubmit.setOnClickListener(null);
                    } else {
                        Toast.makeText(ParseECGXmlDataActivity.this, "网络不给力", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }else if(XmlState.FINISH.equals(mCaseRecord.getXmlState())){
            btnSubmit.setText("已提交");
        }
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ParseECGXmlDataActivity.this.finish();
            }
        });
        // Kept hidden until the analysis callback has delivered results, then made visible in
        // done.
        dataTypeInfo.setVisibility(View.GONE);
        xmlAnalyTask = new AnalysisXMLTask(this, new TaskCallback() {

            @Override
            public void done(Map<String, Object> map) {
                // A null map leaves the screen as laid out, with no image, labels or dialog
                // changes.
                isStartTask = false;
                if (map != null ) {
                    if (map.containsKey("upLoadFlag")) {
                        // A true upload flag hides the submit button whatever state set its label
                        // above.
                        if ((boolean) map.get("upLoadFlag")) {
                            btnSubmit.setVisibility(View.GONE);
                        }
                    }
                    if (map.containsKey("WaveformData")) {
                        WaveformData = (short[][]) map.get("WaveformData");
                        if (WaveformData != null) {
                            // The cached bitmap is passed in, so the first result paints a new
                            // image and any later one reuses it.
                            waveBackBmp = drawWaveImageView(WaveformData, waveBackBmp);
                            displayData.setImageBitmap(waveBackBmp);
                            isNormal = true;
                            // Integer division truncates, so 10500 samples in row 0 show as "10s".
                            int time = WaveformData[0].length/1000;
                            xmlDataTime.setText(time+"s");
                        }
                    }
                    if (map.containsKey("VCGWaveformData")) {
                        VCGWaveformData = (short[][]) map.get("VCGWaveformData");
                        // VCG data is shown only when no main waveform was drawn from this same
                        // map.
                        if (VCGWaveformData != null && !isNormal) {
                            VCGWaveBackBmp = drawWaveImageView(VCGWaveformData, VCGWaveBackBmp);
                            displayData.setImageBitmap(VCGWaveBackBmp);
                            isNormal = false;
                            int time = VCGWaveformData[0].length/1000;
                            xmlDataTime.setText(time+"s");
                        }
                    }
                    xmlGranSpeed.setText(App.getInstance().getAppSettings().getWaveSpeed() + "mm/s   " + App.getInstance().getAppSettings().getGain() + "mm/mV");
                    dataTypeInfo.setVisibility(View.VISIBLE);
                    // The task may put a dialog in the map; it is cancelled only if it is still on
                    // screen.
                    AlertDialog alertDialog = (AlertDialog) map.get("alertDialog");
                    if(alertDialog!=null && alertDialog.isShowing()){
                        alertDialog.cancel();
                    }

                }
            }
        });
        // Runs only after the callback is in place; the results arrive later through done.
        xmlAnalyTask.execute(mCaseRecord);
        isStartTask = true;
    }

    /**
     * 画波形
     * @param waveformData 波形数据
     * @param bitmap bitmap
     * @return 绘制了波形的bitmap
     */
    private Bitmap drawWaveImageView(short[][] waveformData, Bitmap bitmap) {
        //波形的长度
        int signalWidth = Math.round(util.getSignalWidth() * waveformData[0].length + util.getGridSpace() * 5);
        // The ImageView is resized even when a cached bitmap is reused, so its width always
        // follows the current data.
        setImageViewLayout(signalWidth);
        if (bitmap == null) {
            if (waveformData != null) {
                util.setWaveWidth(signalWidth);
                util.setWaveHeight(DensityUtil.getScreenH(this));
                // RGB_565 has no alpha channel, so the white fill below sets the whole background.
                bitmap = Bitmap.createBitmap(Math.round(signalWidth), DensityUtil.getScreenH(this), Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas(bitmap);
                canvas.drawRGB(255, 255, 255);  //背景颜色
                PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
                // This filter adds anti-aliasing and bitmap filtering to every later draw on this
                // canvas.
                canvas.setDrawFilter(pfd);

                // The grid is drawn first so that the trace painted next lies on top of it.
                util.drawHalfGrid(canvas, 0, signalWidth);  //画网格
                //默认从0开始画波形，暂时
                util.drawWaveAll(canvas, waveformData, mPaint, waveformData[0].length);  //画波形
            }
        }
        displayData.setImageBitmap(bitmap);


        return bitmap;
    }

    /**
     * 设置ImageView布局
     * @param signalWidth 波形的宽度
     */
    private void setImageViewLayout(int signalWidth) {
        // Height is the screen height, the same as the bitmap, so the image fits without vertical
        // scaling.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(signalWidth, DensityUtil.getScreenH(ParseECGXmlDataActivity.this));
        displayData.setLayoutParams(params);
    }
}
