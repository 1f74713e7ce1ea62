package com.cysaria.health.common.widget.photoview;

import android.widget.ImageView;

/**
 * 点击图片的回调
 */
public interface OnPhotoTapListener {

    /**
     * @param view 被点击的 ImageView
     * @param x    点击位置在图片显示区域中的横向比例(0~1)
     * @param y    点击位置在图片显示区域中的纵向比例(0~1)
     */
    void onPhotoTap(ImageView view, float x, float y);
}
