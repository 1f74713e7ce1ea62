/*
 * Adds no behaviour to ImageView; its single constructor takes attributes, the form layout
 * inflation calls.
 */
package com.cysaria.health.common.widget.photoview.imagezoom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 大图浏览用的 ImageView, 缩放和拖动的触摸处理由附着在它上面的 PhotoViewAttacher 完成
 */
public class ImageViewTouch extends ImageView {

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
