/*
 * Stand-in for com.qmuiteam.qmui.widget.QMUIEmptyView of QMUI Android 1.x (not served by any
 * registry), with the overloads this project's QMUI build had: show(boolean, int, String, String,
 * String, OnClickListener) and show(String, String, int). Own code written from the callers (the
 * list screens in common and ecgcollector); laid out in code, so no resources are needed.
 *
 * A centred column of: a loading spinner, an image, a title, a detail line and a button. Each
 * show(...) says which of them appear; hide() takes the whole view away.
 */
package com.qmuiteam.qmui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class QMUIEmptyView extends FrameLayout {

    private final ProgressBar mLoadingView;
    private final ImageView mImageView;
    private final TextView mTitleTextView;
    private final TextView mDetailTextView;
    private final TextView mButton;

    /**
     * Only attributes that FrameLayout itself handles take effect here, through super. QMUI's own
     * empty-view attributes for the loading state and the title, detail and button texts are not
     * read, so a layout cannot set the starting content.
     */
    public QMUIEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;

        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = (int) (24 * density);
        column.setPadding(padding, padding, padding, padding);
        addView(column, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        mLoadingView = new ProgressBar(context);
        int loadingSize = (int) (32 * density);
        column.addView(mLoadingView, new LinearLayout.LayoutParams(loadingSize, loadingSize));

        mImageView = new ImageView(context);
        column.addView(mImageView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        mTitleTextView = new TextView(context);
        mTitleTextView.setGravity(Gravity.CENTER);
        mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mTitleTextView.setTextColor(Color.parseColor("#333333"));
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        titleParams.topMargin = (int) (12 * density);
        column.addView(mTitleTextView, titleParams);

        mDetailTextView = new TextView(context);
        mDetailTextView.setGravity(Gravity.CENTER);
        mDetailTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mDetailTextView.setTextColor(Color.parseColor("#999999"));
        LinearLayout.LayoutParams detailParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        detailParams.topMargin = (int) (8 * density);
        column.addView(mDetailTextView, detailParams);

        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        int accent = a.getColor(0, Color.parseColor("#FF8A00"));
        a.recycle();
        mButton = new TextView(context);
        mButton.setGravity(Gravity.CENTER);
        mButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mButton.setTextColor(accent);
        GradientDrawable border = new GradientDrawable();
        border.setCornerRadius(4 * density);
        border.setStroke(Math.max(1, (int) density), accent);
        mButton.setBackground(border);
        mButton.setPadding((int) (20 * density), (int) (8 * density), (int) (20 * density), (int) (8 * density));
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonParams.topMargin = (int) (16 * density);
        column.addView(mButton, buttonParams);

        setContent(false, 0, null, null, null, null);
    }

    /** Shows the spinner alone (loading) or nothing but the empty area. */
    public void show(boolean loading) {
        setContent(loading, 0, null, null, null, null);
        setVisibility(VISIBLE);
    }

    public void show(boolean loading, String titleText, String detailText, String buttonText, OnClickListener onButtonClickListener) {
        show(loading, 0, titleText, detailText, buttonText, onButtonClickListener);
    }

    /** iconRes 0 means no image; a null text or button text leaves that line out. */
    public void show(boolean loading, int iconRes, String titleText, String detailText, String buttonText, OnClickListener onButtonClickListener) {
        setContent(loading, iconRes, titleText, detailText, buttonText, onButtonClickListener);
        setVisibility(VISIBLE);
    }

    public void show(String titleText, String detailText, int iconRes) {
        show(false, iconRes, titleText, detailText, null, null);
    }

    public void hide() {
        setContent(false, 0, null, null, null, null);
        setVisibility(GONE);
    }

    public boolean isLoading() {
        return getVisibility() == VISIBLE && mLoadingView.getVisibility() == VISIBLE;
    }

    public void setDetailColor(int color) {
        mDetailTextView.setTextColor(color);
    }

    private void setContent(boolean loading, int iconRes, String titleText, String detailText, String buttonText, OnClickListener onButtonClickListener) {
        mLoadingView.setVisibility(loading ? VISIBLE : GONE);
        if (iconRes != 0) {
            mImageView.setImageResource(iconRes);
            mImageView.setVisibility(VISIBLE);
        } else {
            mImageView.setImageDrawable(null);
            mImageView.setVisibility(GONE);
        }
        mTitleTextView.setText(titleText);
        mTitleTextView.setVisibility(titleText != null ? VISIBLE : GONE);
        mDetailTextView.setText(detailText);
        mDetailTextView.setVisibility(detailText != null ? VISIBLE : GONE);
        mButton.setText(buttonText);
        mButton.setOnClickListener(onButtonClickListener);
        mButton.setVisibility(buttonText != null ? VISIBLE : GONE);
    }
}
