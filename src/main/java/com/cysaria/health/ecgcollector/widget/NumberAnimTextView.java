/*
 * TextView that shows an integer and can count it up from 0 over one second. setNumberString
 * starts a new count and cancels any running one. Detaching from the window jumps straight to the
 * final value.
 */
package com.cysaria.health.ecgcollector.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 显示一个数字的 TextView. 开启动画时, 数字从 0 滚动增加到目标值.
 */
public class NumberAnimTextView extends TextView {
    private static final long ANIM_DURATION = 1000;

    private boolean mEnableAnim = true;
    private ValueAnimator mAnimator;

    public NumberAnimTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEnableAnim(boolean enableAnim) {
        mEnableAnim = enableAnim;
    }

    /**
     * 设置要显示的数字. 不是整数的文字直接显示, 不做动画.
     */
    public void setNumberString(String numberString) {
        // Cancelling first stops an older animator from overwriting the new text.
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        long target;
        try {
            target = Long.parseLong(numberString.trim());
        } catch (NumberFormatException e) {
            setText(numberString);
            return;
        }
        // Zero has nothing to count, so zero and the disabled case both show the value at once.
        if (!mEnableAnim || target == 0) {
            setText(String.valueOf(target));
            return;
        }
        final long end = target;
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(ANIM_DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();
                // Each frame shows the target scaled by the progress fraction, e.g. target 250 at
                // fraction 0.5 shows 125. A negative target counts down from 0.
                setText(String.valueOf(Math.round(end * (double) fraction)));
            }
        });
        setText("0");
        mAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mAnimator != null) {
            // 直接跳到最终数字
            mAnimator.end();
            mAnimator = null;
        }
    }
}
