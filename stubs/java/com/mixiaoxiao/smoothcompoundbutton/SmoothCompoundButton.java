/*
 * Stand-in for com.mixiaoxiao.smoothcompoundbutton.SmoothCompoundButton of the
 * SmoothCompoundButton library (not served by any registry). Own code written from the callers
 * (EGGSettingsActivity): a checkable view that a click toggles, with a listener told of every
 * change and a 0..1 progress that moves smoothly between the two states for subclasses to draw.
 */
package com.mixiaoxiao.smoothcompoundbutton;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

public abstract class SmoothCompoundButton extends View implements Checkable {

    private static final long ANIMATION_DURATION_MS = 200;

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SmoothCompoundButton smoothCompoundButton, boolean isChecked);
    }

    private boolean mChecked;
    private OnCheckedChangeListener mOnCheckedChangeListener;
    /** 0 = unchecked, 1 = checked; between the two while animating. */
    private float mProgress;
    private ValueAnimator mAnimator;

    public SmoothCompoundButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mOnCheckedChangeListener = listener;
    }

    @Override
    public void setChecked(boolean checked) {
        if (mChecked == checked) {
            return;
        }
        mChecked = checked;
        animateProgressTo(checked ? 1f : 0f);
        if (mOnCheckedChangeListener != null) {
            mOnCheckedChangeListener.onCheckedChanged(this, checked);
        }
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }

    @Override
    public boolean performClick() {
        toggle();
        return super.performClick();
    }

    protected float getProgress() {
        return mProgress;
    }

    private void animateProgressTo(float target) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        if (!isAttachedToWindow()) {
            mProgress = target;
            invalidate();
            return;
        }
        mAnimator = ValueAnimator.ofFloat(mProgress, target);
        mAnimator.setDuration(ANIMATION_DURATION_MS);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mProgress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }
}
