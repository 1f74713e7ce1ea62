/*
 * A TextView that shows a fixed label before its text and draws the text part in its own colour.
 * The constructor reads the label and colour from XML attributes and appends ": " to a non-empty
 * label. After that, every setText call prepends the label and colours only the text part.
 */
package com.cysaria.health.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.cysaria.health.common.R;
import com.cysaria.health.common.utils.OptUtil;

/**
 * 带信息名称前缀的文本框，内容部分使用单独的颜色
 */
public class InfoView extends TextView {

    /**
     * While the TextView super constructor runs, this initializer has not yet run and the field is
     * null, so a setText call made during super() takes the plain branch.
     */
    private String mInfoName = "";
    private int mInfoContentColor;

    public InfoView(Context context) {
        this(context, null);
    }

    public InfoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.InfoView);
        mInfoName = OptUtil.optString(typedArray.getString(R.styleable.InfoView_infoName));
        // The colour falls back to the tv_gray_light colour resource when the attribute is absent.
        mInfoContentColor = typedArray.getColor(R.styleable.InfoView_contentTextColor, getResources().getColor(R.color.tv_gray_light));
        typedArray.recycle();

        if (!TextUtils.isEmpty(mInfoName)) {
            mInfoName += ": "; // 如果有信息名称，后面补充 冒号 空格
            super.setText(mInfoName);
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (TextUtils.isEmpty(mInfoName)) {
            super.setText(text, type);
        } else {
            SpannableString infoName = new SpannableString(mInfoName + text);
            // The span starts at the label's length: for label "Name: " (6 chars) and text "Li",
            // characters 6 to 8 are coloured.
            infoName.setSpan(new ForegroundColorSpan(mInfoContentColor),
                    mInfoName.length(), infoName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            super.setText(infoName, type);
        }
    }
}
