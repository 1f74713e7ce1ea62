/*
 * An image view that ignores the size its parent offers and takes its size from the screen: each
 * side is one screen dimension divided by that side's own weight.
 */
package com.cysaria.health.common.widget.imageview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.cysaria.health.common.R;

public class ResizeImageView extends ImageView {

    //宽度权重, 默认为1, 等比例
    private float mWidthWeight = 1;

    //高度权重, 默认为1, 等比例
    private float mHeightWeight = 1;

    //基准, 0表示宽度, 1表示高度, 表示基于宽度或高度计算控件宽高
    private int mCornerstone = 0;


    /**
     * Without attributes the weights stay 1 and the base stays width, so the view is a square as
     * wide as the screen.
     */
    public ResizeImageView(Context context) {
        super(context);
    }

    public ResizeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Missing attributes fall back to weights of 1 and base 0; the TypedArray has to be
        // recycled once read.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ResizeImageView);
        mWidthWeight = typedArray.getFloat(R.styleable.ResizeImageView_widthWeightFloat, 1);
        mHeightWeight = typedArray.getFloat(R.styleable.ResizeImageView_heightWeightFloat, 1);
        mCornerstone = typedArray.getInt(R.styleable.ResizeImageView_cornerstone, 0);
        typedArray.recycle();
    }

    /**
     * Reads attributes the same way as the two-argument constructor.
     */
    public ResizeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ResizeImageView);
        mWidthWeight = typedArray.getFloat(R.styleable.ResizeImageView_widthWeightFloat, 1);
        mHeightWeight = typedArray.getFloat(R.styleable.ResizeImageView_heightWeightFloat, 1);
        mCornerstone = typedArray.getInt(R.styleable.ResizeImageView_cornerstone, 0);
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        switch (mCornerstone) {
            case 0:
                // Both sides divide the screen width: with 1080 pixels, width weight 2 and height
                // weight 3, the view is 540 wide and 360 high.
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(Math.round(displayMetrics.widthPixels / mWidthWeight), MeasureSpec.EXACTLY);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.round(displayMetrics.widthPixels / mHeightWeight), MeasureSpec.EXACTLY);
                break;
            case 1:
                // Same as case 0, but both sides come from the screen height.
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(Math.round(displayMetrics.heightPixels / mWidthWeight), MeasureSpec.EXACTLY);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.round(displayMetrics.heightPixels / mHeightWeight), MeasureSpec.EXACTLY);
                break;
            // Any other base value keeps the specs the parent passed in.
            default:break;
        }
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }

}
