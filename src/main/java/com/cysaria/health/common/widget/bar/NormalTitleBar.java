/*
 * Title bar that builds its own child views in code: a back button on the left, a centered title,
 * and a right-hand area that holds a text and an image. The constructor creates the views first
 * and only then applies the XML attributes to them, so initViews must run before any attribute is
 * set on a view. The back button calls onBackPressed on the hosting Activity unless a replacement
 * listener is set. The right area does nothing on tap until a listener is set.
 */
package com.cysaria.health.common.widget.bar;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.content.res.AppCompatResources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysaria.health.common.R;

/**
 * 通用标题栏: 左侧返回(默认关闭当前页面), 中间标题, 右侧文字或图片(放在一个 RelativeLayout 中)。
 * XML 属性见 attrs_common_widgets.xml 中的 NormalTitleBar。
 */
public class NormalTitleBar extends RelativeLayout {

    private FrameLayout mLeftLayout;
    private TextView mTitleTv;
    private RelativeLayout mRightLayout;
    private TextView mRightTv;
    private ImageView mRightImage;

    public NormalTitleBar(Context context) {
        this(context, null);
    }

    public NormalTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NormalTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);

        // Reads android:text for the title, plus ntbRightText, ntbRightImage and ntbShowLeft,
        // which defaults to true. The TypedArray is recycled once the values are copied out.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NormalTitleBar);
        CharSequence title = a.getText(R.styleable.NormalTitleBar_android_text);
        String rightText = a.getString(R.styleable.NormalTitleBar_ntbRightText);
        Drawable rightImage = a.getDrawable(R.styleable.NormalTitleBar_ntbRightImage);
        boolean showLeft = a.getBoolean(R.styleable.NormalTitleBar_ntbShowLeft, true);
        a.recycle();

        mTitleTv.setText(title);
        // The right text stays hidden unless the attribute is non-empty, and the right image is
        // shown only when a drawable was given.
        if (!TextUtils.isEmpty(rightText)) {
            mRightTv.setText(rightText);
            mRightTv.setVisibility(VISIBLE);
        }
        if (rightImage != null) {
            setRightImage(rightImage);
        }
        mLeftLayout.setVisibility(showLeft ? VISIBLE : GONE);
        // A background from XML or a style is kept; only a bar with no background gets white.
        if (getBackground() == null) {
            setBackgroundColor(Color.WHITE);
        }
    }

    private void initViews(Context context) {
        // The bar is 48dp high, and both the back area and the right image are squares of that
        // size.
        int barHeight = dp(48);

        // 左侧返回
        mLeftLayout = new FrameLayout(context);
        ImageView backImage = new ImageView(context);
        backImage.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.abc_ic_ab_back_material));
        mLeftLayout.addView(backImage, new FrameLayout.LayoutParams(dp(24), dp(24), Gravity.CENTER));
        LayoutParams leftParams = new LayoutParams(barHeight, barHeight);
        leftParams.addRule(ALIGN_PARENT_LEFT);
        leftParams.addRule(CENTER_VERTICAL);
        addView(mLeftLayout, leftParams);
        mLeftLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // v.getContext() may be a wrapper around the Activity, so findActivity unwraps it.
                // If no Activity is found, the tap does nothing.
                Activity activity = findActivity(v.getContext());
                if (activity != null) {
                    activity.onBackPressed();
                }
            }
        });

        // 中间标题
        mTitleTv = new TextView(context);
        mTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mTitleTv.setTextColor(Color.BLACK);
        mTitleTv.setSingleLine(true);
        mTitleTv.setEllipsize(TextUtils.TruncateAt.END);
        // The title is capped at 220dp and ellipsized at the end, so a long title cannot spread
        // into the side areas.
        mTitleTv.setMaxWidth(dp(220));
        mTitleTv.setGravity(Gravity.CENTER);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.addRule(CENTER_IN_PARENT);
        addView(mTitleTv, titleParams);

        // 右侧文字/图片
        mRightLayout = new RelativeLayout(context);
        mRightTv = new TextView(context);
        mRightTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mRightTv.setTextColor(0xFF333333);
        mRightTv.setGravity(Gravity.CENTER);
        mRightTv.setPadding(dp(15), 0, dp(15), 0);
        mRightTv.setVisibility(GONE);
        // Both right-hand children are anchored to the right edge of mRightLayout, which wraps its
        // width and takes the bar's height.
        LayoutParams rightTvParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        rightTvParams.addRule(ALIGN_PARENT_RIGHT);
        rightTvParams.addRule(CENTER_VERTICAL);
        mRightLayout.addView(mRightTv, rightTvParams);

        mRightImage = new ImageView(context);
        mRightImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mRightImage.setPadding(dp(12), dp(12), dp(12), dp(12));
        mRightImage.setVisibility(GONE);
        LayoutParams rightImageParams = new LayoutParams(barHeight, barHeight);
        rightImageParams.addRule(ALIGN_PARENT_RIGHT);
        rightImageParams.addRule(CENTER_VERTICAL);
        mRightLayout.addView(mRightImage, rightImageParams);

        LayoutParams rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, barHeight);
        rightParams.addRule(ALIGN_PARENT_RIGHT);
        rightParams.addRule(CENTER_VERTICAL);
        addView(mRightLayout, rightParams);
    }

    public void setTitle(String title) {
        mTitleTv.setText(title);
    }

    public TextView getTitleTv() {
        return mTitleTv;
    }

    public TextView getRightTv() {
        return mRightTv;
    }

    public ImageView getRightImage() {
        return mRightImage;
    }

    public void setRightImage(Drawable drawable) {
        mRightImage.setImageDrawable(drawable);
        // A null drawable hides the image instead of leaving an empty square.
        mRightImage.setVisibility(drawable == null ? GONE : VISIBLE);
    }

    /**
     * 替换左侧默认的返回操作
     */
    public void setLeftLayoutClickListener(OnClickListener listener) {
        // Once replaced, tapping no longer calls the activity's onBackPressed.
        mLeftLayout.setOnClickListener(listener);
    }

    public void setRightLayoutClickListener(OnClickListener listener) {
        mRightLayout.setOnClickListener(listener);
    }

    /**
     * Converts dp to whole pixels; at density 3, dp(48) is 144.
     */
    private int dp(float value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics()));
    }

    private static Activity findActivity(Context context) {
        // Activity is itself a ContextWrapper, so it is checked inside the loop. Unwrapping stops
        // at the first context that is not a wrapper, and then null is returned.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
