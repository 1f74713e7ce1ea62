/*
 * Photographs a QR code with the system camera and decodes it with lib_zxing. onCreate starts
 * takePhoto, which creates an empty MediaStore image and asks the camera to write into it.
 * onActivityResult then copies that photo to the cache directory and decodes it on a worker
 * thread, and returnResult finishes the activity with the text. The photo URI is the only state
 * and is saved across recreation so the camera result can still be handled. The MediaStore entry
 * is deleted after decoding and on cancel.
 */
package com.cysaria.health.ecgcollector.ui.activities;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.widget.TextView;

import com.cysaria.health.common.mvp.BasePresenter;
import com.cysaria.health.common.ui.activities.BaseActivity;
import com.cysaria.health.common.utils.ToastUtil;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 扫描二维码: 用相机拍下二维码, 交给 lib_zxing 识别.
 * 结果放在 extras 的 CodeUtils.RESULT_STRING ("result_string") 中返回; 识别失败时该值为空串,
 * 取消拍照时返回 RESULT_CANCELED 且不带数据.
 * 调用前需已取得相机权限.
 */
public class ScanQRCodeActivity extends BaseActivity {

    private static final int REQUEST_CODE_TAKE_PHOTO = 1;
    private static final String STATE_PHOTO_URI = "photo_uri";

    // 相机把照片写到这里
    private Uri mPhotoUri;
    private TextView mTipTv;

    @Override
    protected BasePresenter initPresenter() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTipTv = new TextView(this);
        mTipTv.setGravity(Gravity.CENTER);
        mTipTv.setTextColor(Color.DKGRAY);
        mTipTv.setTextSize(16);
        mTipTv.setText("请将二维码置于画面中央拍照");
        setContentView(mTipTv);

        // After recreation the camera is not launched again; the restored URI is used by the
        // pending onActivityResult.
        if (savedInstanceState != null) {
            mPhotoUri = savedInstanceState.getParcelable(STATE_PHOTO_URI);
        } else {
            takePhoto();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(STATE_PHOTO_URI, mPhotoUri);
    }

    private void takePhoto() {
        ContentValues values = new ContentValues();
        // The timestamp keeps display names distinct between scans.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "qrcode_" + System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        try {
            mPhotoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            e.printStackTrace();
            mPhotoUri = null;
        }
        if (mPhotoUri == null) {
            ToastUtil.showToast("无法保存照片");
            cancel();
            return;
        }

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
        // The camera app needs write permission on the content URI to store the photo there.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO);
        } catch (ActivityNotFoundException e) {
            ToastUtil.showToast("没有可用的相机");
            cancel();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CODE_TAKE_PHOTO) {
            return;
        }
        // A cancelled shot still leaves the empty MediaStore row inserted by takePhoto, and cancel
        // deletes it.
        if (resultCode != RESULT_OK || mPhotoUri == null) {
            cancel();
            return;
        }
        mTipTv.setText("正在识别二维码...");
        final Uri photoUri = mPhotoUri;
        // Copying and decoding read from storage, so they run off the main thread; only
        // returnResult goes back to the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String result = analyzePhoto(photoUri);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        returnResult(result);
                    }
                });
            }
        }).start();
    }

    /**
     * 在后台线程中识别照片中的二维码, 识别不出时返回 null
     */
    private String analyzePhoto(Uri photoUri) {
        // The one-element array lets the anonymous callback hand back its text. It is read right
        // after analyzeBitmap returns, so only a callback made before then counts, and anything
        // else yields null.
        final String[] result = new String[1];
        File imageFile = new File(getCacheDir(), "scan_qrcode.jpg");
        try {
            // CodeUtils.analyzeBitmap takes a file path, so the content URI is first copied to a
            // fixed cache file, which is overwritten on each scan.
            copyToFile(photoUri, imageFile);
            CodeUtils.analyzeBitmap(imageFile.getAbsolutePath(), new CodeUtils.AnalyzeCallback() {
                @Override
                public void onAnalyzeSuccess(Bitmap bitmap, String text) {
                    result[0] = text;
                }

                @Override
                public void onAnalyzeFailed() {
                    result[0] = null;
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Both copies are removed whether decoding succeeded, failed or the copy threw.
            imageFile.delete();
            deletePhoto(photoUri);
        }
        return result[0];
    }

    private void copyToFile(Uri uri, File file) throws IOException {
        // openInputStream can return null, which is turned into an IOException so analyzePhoto
        // treats it like a read failure.
        InputStream in = getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot open " + uri);
        }
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * 照片只用于识别, 识别后从相册删除
     */
    private void deletePhoto(Uri photoUri) {
        if (photoUri != null) {
            try {
                getContentResolver().delete(photoUri, null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void returnResult(String result) {
        mPhotoUri = null;
        Bundle bundle = new Bundle();
        // An unreadable code still returns RESULT_OK with an empty string, which separates it from
        // a cancelled shot that has no data at all.
        if (result != null) {
            bundle.putString(CodeUtils.RESULT_STRING, result);
        } else {
            bundle.putString(CodeUtils.RESULT_STRING, "");
        }
        Intent intent = new Intent();
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void cancel() {
        deletePhoto(mPhotoUri);
        mPhotoUri = null;
        setResult(RESULT_CANCELED);
        finish();
    }
}
