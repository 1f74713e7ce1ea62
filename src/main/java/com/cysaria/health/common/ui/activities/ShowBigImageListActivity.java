/*
 * Pages through a list of image URLs passed under IMAGE_URL_LIST, starting at IMAGE_POSITION, and
 * shows a "current / total" counter. onCreate wires things up only when initData finds a non-empty
 * list; otherwise no views, adapter or listeners are set up. The adapter calls back to load each
 * page's URL, to close the screen on a tap and to open a save menu on a long press. Saving
 * requests storage write permission through RxPermissions and writes the current page's image to
 * the gallery, or shows a toast if permission is refused.
 */
package com.cysaria.health.common.ui.activities;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.cysaria.health.common.R;
import com.cysaria.health.common.adapter.BigImageListViewPagerAdapter;
import com.cysaria.health.common.rxpermissions.RxPermissions;
import com.cysaria.health.common.utils.ImageLoader;
import com.cysaria.health.common.utils.ToastUtil;
import com.cysaria.health.common.widget.bar.NormalTitleBar;
import com.cysaria.health.common.widget.statusbar.StatusBarCompat;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;

/**
 * 显示大图页面 支持 ViewPager 切换
 */
public class ShowBigImageListActivity extends AppCompatActivity {
    public static final String IMAGE_URL_LIST = "imageUrlList";
    public static final String IMAGE_POSITION = "imagePosition";

    private ArrayList<String> mImageUrls;
    /**
     * Starting page, 0-based. It is set from IMAGE_POSITION and never updated as pages change, so
     * later code reads the pager's current item instead.
     */
    private int mCurrentIndex = 0;
    private ViewPager mViewPager;
    private BigImageListViewPagerAdapter mAdapter;
    private TextView mImageCountTv;
    private TextView mCurrentIndexTv;
    private QMUIDialog mSaveImageDialog;
    private String mSaveImageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_big_image_list);
        StatusBarCompat.setStatusBarColor(this, Color.WHITE);

        // With a null or empty list the layout stays as inflated: no adapter is set and the
        // counter texts are left unchanged.
        if (initData()) {
            initViews();
            setupViews();
            setupEvents();
        }
    }

    private boolean initData() {
        Intent intent = getIntent();
        mCurrentIndex = intent.getIntExtra(IMAGE_POSITION, 0);
        mImageUrls = intent.getStringArrayListExtra(IMAGE_URL_LIST);
        return (mImageUrls != null && mImageUrls.size() > 0);
    }

    private void initViews() {
        mImageCountTv = (TextView) findViewById(R.id.tv_img_count);
        mCurrentIndexTv = (TextView) findViewById(R.id.tv_current_index);
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        ((NormalTitleBar) findViewById(R.id.titleBar)).setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void setupViews() {
        // The counter is 1-based: with 3 URLs and IMAGE_POSITION 2 it reads 3 of 3.
        mCurrentIndexTv.setText(String.valueOf(mCurrentIndex + 1));
        mImageCountTv.setText(String.valueOf(mImageUrls.size()));

        mAdapter = new BigImageListViewPagerAdapter(this, mImageUrls);

        // The adapter is attached before setCurrentItem, so the pager has pages to move to.
        mViewPager.setAdapter(mAdapter);
        mViewPager.setCurrentItem(mCurrentIndex);
    }

    private void setupEvents() {
        mAdapter.setCallback(new BigImageListViewPagerAdapter.Callback() {
            @Override
            public void onDisplayImage(int position, ImageView imageView) {
                // Each page loads its own URL, looked up by position, through ImageLoader.
                showImage(imageView, position);
            }

            @Override
            public void onPhotoTap() {
                // A tap on the image closes the screen without setting a result.
                finish();

            }

            @Override
            public void onPhotoLongClick() {
                saveImage();
            }
        });

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Updated while scrolling rather than on selection. The reported position is the
                // first visible page, so on a swipe from page 2 to page 3 the counter shows 2
                // until the pager settles on 3.
                mCurrentIndexTv.setText(String.valueOf(position + 1));
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void showImage(ImageView imageView, int position) {
        ImageLoader.getInstance().displayImage(this, imageView, mImageUrls.get(position));
    }

    private void saveImage() {
        // Uses the pager's current item, not mCurrentIndex, so the URL saved is the one on screen.
        showSaveImageDialog(mImageUrls.get(mViewPager.getCurrentItem()));
    }

    /**
     * 显示保存图片的对话框
     *
     * @param imageUrl
     */
    private void showSaveImageDialog(final String imageUrl) {
        // The dialog is built once and reused, so its save action reads the URL of the latest long
        // press.
        mSaveImageUrl = imageUrl;
        if (mSaveImageDialog == null) {
            mSaveImageDialog = new QMUIDialog.MenuDialogBuilder(this)
                    .addItem(getResources().getString(R.string.save_to_device), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // A new RxPermissions is created on each tap of the save item; the
                            // subscriber gets the grant result for the single permission
                            // requested.
                            RxPermissions rxPermissions = new RxPermissions(ShowBigImageListActivity.this);
                            rxPermissions
                                    .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    .subscribe(new Consumer<Boolean>() {
                                        @Override
                                        public void accept(Boolean isGranted) throws Exception {
                                            if (isGranted) {
                                                ImageLoader.getInstance().savePhoto2Gallery(ShowBigImageListActivity.this, mSaveImageUrl);
                                            } else {
                                                ToastUtil.showToast("保存图片需要储存空间权限");
                                            }
                                        }
                                    });
                        }
                    }).create();
        }
        mSaveImageDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // As on the single-image screen, only a dialog still showing is dismissed and released on
        // destroy.
        if (mSaveImageDialog != null && mSaveImageDialog.isShowing()) {
            mSaveImageDialog.dismiss();
            mSaveImageDialog.cancel();
            mSaveImageDialog = null;
        }
    }
}
