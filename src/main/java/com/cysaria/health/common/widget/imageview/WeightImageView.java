/*
 * An image view whose measured size keeps a width-to-height ratio set by two integer weights. The
 * base mode chooses which side is fixed and where that side's length comes from: the full or half
 * screen width, the full or half screen height, or the size the parent offers. The other side is
 * derived from the weights. Integer division runs before the multiply, so the ratio is only
 * approximate.
 */
package com.cysaria.health.common.widget.imageview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.cysaria.health.common.R;

/**
 * image 宽高
 */

public class WeightImageView extends ImageView {

    /**
     * Width and height weights; both must be non-zero, because the modes divide by them and
     * integer division by zero throws.
     */
    private int mWidthWeight = 1;
    private int mHeightWeight = 1;
    /**
     * Base mode from 0 to 5; any other value keeps the parent's specs unchanged.
     */
    private int mBaseInt = 0;


    /**
     * With the defaults of 1, 1 and mode 0, the view is a square as wide as the screen.
     */
    public WeightImageView(Context context) {
        super(context);
    }

    public WeightImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes missing from XML fall back to weights of 1 and mode 0.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.WeightImageView);
        mWidthWeight = typedArray.getInt(R.styleable.WeightImageView_widthWeight, 1);
        mHeightWeight = typedArray.getInt(R.styleable.WeightImageView_heightWeight, 1);
        mBaseInt = typedArray.getInt(R.styleable.WeightImageView_base, 0);

        typedArray.recycle();
    }

    public WeightImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.WeightImageView);
        mWidthWeight = typedArray.getInt(R.styleable.WeightImageView_widthWeight, 1);
        mHeightWeight = typedArray.getInt(R.styleable.WeightImageView_heightWeight, 1);
        mBaseInt = typedArray.getInt(R.styleable.WeightImageView_base, 0);
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        switch (mBaseInt) {
            case 0:
                // Width is the full screen width; with 1080 pixels and weights 16 and 9, the
                // height is 1080 / 16 * 9 = 67 * 9 = 603 rather than 607.5, because the division
                // truncates first.
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(displayMetrics.widthPixels, MeasureSpec.EXACTLY);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(displayMetrics.widthPixels / mWidthWeight * mHeightWeight, MeasureSpec.EXACTLY);
                break;
            case 1:
                // Same rule as case 0, based on half the screen width.
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(displayMetrics.widthPixels / 2, MeasureSpec.EXACTLY);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(displayMetrics.widthPixels / 2 / mWidthWeight * mHeightWeight, MeasureSpec.EXACTLY);
                break;
            case 2:
                // Height is the full screen height, and the width follows from the weights.
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(displayMetrics.heightPixels, MeasureSpec.EXACTLY);
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(displayMetrics.heightPixels / mHeightWeight * mWidthWeight, MeasureSpec.EXACTLY);
                break;
            case 3:
                // Same rule as case 2, based on half the screen height.
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(displayMetrics.heightPixels / 2, MeasureSpec.EXACTLY);
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(displayMetrics.heightPixels / 2 / mHeightWeight * mWidthWeight, MeasureSpec.EXACTLY);
                break;
            case 4:
                // The parent's width spec is kept as given, mode included, and only an exact
                // height is derived from its size.
                int widthSize = MeasureSpec.getSize(widthMeasureSpec);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize / mWidthWeight * mHeightWeight, MeasureSpec.EXACTLY);
                break;
            case 5:
                // The reverse of case 4: the parent's height spec is kept and an exact width is
                // derived from it.
                int heightSize = MeasureSpec.getSize(heightMeasureSpec);
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize / mHeightWeight * mWidthWeight, MeasureSpec.EXACTLY);
                break;
            default:
                break;

        }
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }
}
