/*
 * Shows one image full screen and picks the source from intent extras in a fixed order. A
 * non-empty IMAGE_PATH goes to ImageLoader. Otherwise an existing file named by the "uri" extra is
 * taken from ChatImageCache or decoded by LoadLocalBigImgTask. Failing that, a "messageId" extra
 * goes to downloadImage, and with none of these a default drawable is shown. A long press opens a
 * menu that saves the image to the gallery once storage write permission is granted, and back
 * finishes with RESULT_OK when isDownloaded is set.
 */
package com.cysaria.health.common.ui.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.cysaria.health.common.R;
import com.cysaria.health.common.model.ChatImageCache;
import com.cysaria.health.common.model.LoadLocalBigImgTask;
import com.cysaria.health.common.mvp.BasePresenter;
import com.cysaria.health.common.rxpermissions.OnRequestPermissionListener;
import com.cysaria.health.common.utils.ImageLoader;
import com.cysaria.health.common.widget.bar.NormalTitleBar;

import java.io.File;

/**
 * 显示大图页面
 *
 */
public class ShowBigImageActivity extends BaseActivity {

    /**
     * 标题名
     */
    public static final String TITLE_NAME = "TitleName";
    /**
     * 图片路径名
     */
    public static final String IMAGE_PATH = "ImagePath";
    private ImageView mPhotoView;
    private ProgressBar mProgressBar;
    private Bitmap bitmap;
    private boolean isDownloaded;
    private String localFilePath;
    /**
     * Replaced from the "default_image" extra in onCreate, but only on paths that get past
     * showImageFromUrl.
     */
    private int default_res = R.drawable.img_default_chat;
    private QMUIDialog mSaveImageDialog;
    private ProgressDialog mProgressDialog;

    @Override
    protected BasePresenter initPresenter() {
        return null;
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_big_image);
        //注册PermissionManager
        registerPermissionManager();
        // Runs before any image source is tried, since the branches below draw into mPhotoView and
        // the load task also gets mProgressBar.
        initViews();
        //如果能从URL显示图片
        if (showImageFromUrl()) {
            // An IMAGE_PATH image ends setup here, so the default_image, uri, localUrl and
            // messageId extras are never read.
            return;
        }

        default_res = getIntent().getIntExtra("default_image", R.drawable.img_default_chat);
        Uri uri = getIntent().getParcelableExtra("uri");
        localFilePath = getIntent().getExtras().getString("localUrl");
        String msgId = getIntent().getExtras().getString("messageId");
        // A uri is used only if its path names a file that exists; a stale path falls through to
        // the messageId branch.
        if (uri != null && new File(uri.getPath()).exists()) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // 通过缓存获取图片
            bitmap = ChatImageCache.getInstance().get(uri.getPath());

            // The cache is keyed by the file path. On a miss the task gets that path, both views
            // and the fixed arguments 640 and 960.
            if (bitmap == null) {
                // 缓存中没有时用异步任务(AsyncTask)加载显示图片
                LoadLocalBigImgTask task = new LoadLocalBigImgTask(this, uri.getPath(), mPhotoView, mProgressBar, 640, 960);
                // From Honeycomb on, plain execute runs tasks one at a time on a shared serial
                // executor; the thread pool lets this load start without queueing behind other
                // tasks.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    task.execute();
                }
            } else {
                mPhotoView.setImageBitmap(bitmap);
            }
        } else if (msgId != null) {
            downloadImage(msgId);
        } else {
            mPhotoView.setImageResource(default_res);
        }
    }

    private void initViews() {
        mPhotoView = (ImageView) findViewById(R.id.photoView);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);

        String titleName = getIntent().getStringExtra(TITLE_NAME);
        if (!TextUtils.isEmpty(titleName)) {
            NormalTitleBar normalTitleBar = (NormalTitleBar) findViewById(R.id.titleBar);
            normalTitleBar.setTitle(titleName);
        }

        mPhotoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Offers the IMAGE_PATH extra, else the local file of the uri extra that onCreate
                // showed.
                String imagePath = getIntent().getStringExtra(IMAGE_PATH);
                Uri uri = getIntent().getParcelableExtra("uri");
                showSaveImageDialog(TextUtils.isEmpty(imagePath) && uri != null
                        ? Uri.fromFile(new File(uri.getPath())).toString() : imagePath);
                // Returning true consumes the long press, so no click is delivered after it.
                return true;
            }
        });
    }

    /**
     * 是否从URL显示图片
     *
     * @return
     */
    private boolean showImageFromUrl() {
        String imagePath = getIntent().getStringExtra(IMAGE_PATH);
        if (!TextUtils.isEmpty(imagePath)) {
            ImageLoader.getInstance().displayImage(this, mPhotoView, imagePath);
        }
        // True exactly when a display was started, which makes onCreate skip the other sources.
        return (!TextUtils.isEmpty(imagePath));
    }

    /**
     * 显示保存图片的对话框
     *
     * @param imageUrl
     */
    private void showSaveImageDialog(final String imageUrl) {
        // Built once and reused, so the save item keeps the imageUrl of the first call, which the
        // long-press handler works out from the intent extras.
        if (mSaveImageDialog == null) {
            mSaveImageDialog = new QMUIDialog.MenuDialogBuilder(this)
                    .addItem(getResources().getString(R.string.save_to_device), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Saving runs only inside the callback for a granted
                            // WRITE_EXTERNAL_STORAGE permission.
                            ShowBigImageActivity.this.requestPermissions(new OnRequestPermissionListener() {
                                @Override
                                public boolean onGrantedPermission() {
                                    ImageLoader.getInstance().savePhoto2Gallery(ShowBigImageActivity.this, imageUrl);
                                    return false;
                                }
                            }, "保存图片需要储存空间权限", Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        }
                    }).create();
        }
        mSaveImageDialog.show();
    }

    @SuppressLint("NewApi")
    private void downloadImage(final String msgId) {
    }

    @Override
    public void onBackPressed() {
        if (isDownloaded) {
            setResult(RESULT_OK);
        }
        // Sets the result before calling finish directly, instead of super.onBackPressed, so the
        // caller receives it.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Only a dialog that is still showing is dismissed and released here.
        if (mSaveImageDialog != null && mSaveImageDialog.isShowing()) {
            mSaveImageDialog.dismiss();
            mSaveImageDialog.cancel();
            mSaveImageDialog = null;
        }
    }

}
