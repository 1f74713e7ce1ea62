/*
 * Displays a local PDF file whose path is passed in the launching intent under PDF_FILE_PATH. If
 * the path is missing or empty, or no file exists there, the activity finishes and the viewer is
 * never set up; otherwise the PDFView loads the file with swiping on and no minimap.
 */
package com.cysaria.health.ecgcollector.ui.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.cysaria.health.common.mvp.BasePresenter;
import com.cysaria.health.common.ui.activities.BaseActivity;
import com.cysaria.health.ecgcollector.R;
import com.cysaria.health.ecgcollector.libs.pdfview.PDFView;

import java.io.File;

/**
 * 展示PDF文件的Activity
 */

public class ShowPdfViewActivity extends BaseActivity {

    /**
     * Intent extra key that callers must use for the absolute or relative path of the PDF.
     */
    public static final String PDF_FILE_PATH = "PDFFilePath";

    private PDFView mPDFView;
    private File mPDFFile;

    @Override
    protected BasePresenter initPresenter() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_pdf_view);
        initViews();
        // finish() inside initData does not stop onCreate, so the returned flag is what keeps
        // setupViews from loading a null or missing file.
        if (initData()) {
            setupViews();
        }
    }

    private void initViews() {
        mPDFView = findViewById(R.id.pdfView);
    }

    private boolean initData() {
        String filePath = getIntent().getStringExtra(PDF_FILE_PATH);
        boolean isOK = false;
        if (!TextUtils.isEmpty(filePath)) {
            mPDFFile = new File(filePath);
            // A non-empty path that points nowhere still finishes the activity and returns false.
            isOK = mPDFFile.exists();
            if (!isOK) {
                finish();
            }
        } else {
            finish();
        }
        return isOK;
    }

    private void setupViews() {
        mPDFView.fromFile(mPDFFile)
                .defaultPage(1)
                .showMinimap(false)
                .enableSwipe(true)
                .load();
        // The layout's own back icon mirrors the system Back key.
        findViewById(R.id.iv_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
