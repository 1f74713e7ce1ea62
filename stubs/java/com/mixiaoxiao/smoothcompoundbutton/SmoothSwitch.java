/*
 * Stand-in for com.mixiaoxiao.smoothcompoundbutton.SmoothSwitch of the SmoothCompoundButton
 * library (not served by any registry). Own code written from the callers (EGGSettingsActivity,
 * layouts activity_settings_egg and item_smooth_switch): a switch drawn as a rounded track with a
 * round thumb that slides, and the track colour fades, as the checked state changes.
 */
package com.mixiaoxiao.smoothcompoundbutton;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * Asks for 36 by 24 dp plus padding, which the parent's measure spec may cap or override. Each
 * draw blends the track from grey to the theme's colorAccent, or a fixed fallback colour, by the
 * inherited progress. It moves the thumb the same fraction of the way from its left stop to its
 * right stop.
 */
public class SmoothSwitch extends SmoothCompoundButton {

    private static final int TRACK_OFF_COLOR = Color.parseColor("#D6D7DC");
    private static final int THUMB_COLOR = Color.WHITE;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final ArgbEvaluator mArgbEvaluator = new ArgbEvaluator();
    private final int mTrackOnColor;

    public SmoothSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        mTrackOnColor = a.getColor(0, Color.parseColor("#FF8A00"));
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int width = resolveSize((int) (36 * density) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize((int) (24 * density) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        float height = bottom - top;
        if (right - left <= 0 || height <= 0) {
            return;
        }
        float progress = getProgress();

        mPaint.setColor((Integer) mArgbEvaluator.evaluate(progress, TRACK_OFF_COLOR, mTrackOnColor));
        mRect.set(left, top, right, bottom);
        canvas.drawRoundRect(mRect, height / 2, height / 2, mPaint);

        float inset = height * 0.1f;
        float radius = height / 2 - inset;
        float startX = left + inset + radius;
        float endX = right - inset - radius;
        mPaint.setColor(THUMB_COLOR);
        canvas.drawCircle(startX + (endX - startX) * progress, top + height / 2, radius, mPaint);
    }
}
