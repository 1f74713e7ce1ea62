/*
 * Layout that reveals its content vertically. mExpansion runs from 0 to 1 and scales the measured
 * height, while mExpanded holds the last requested state. setExpanded cancels any running
 * animator, then either animates mExpansion toward the target or sets it directly. Every change
 * goes through setExpansion, which hides the view at 0 and requests a new layout.
 */
package com.cysaria.health.common.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

/**
 * 可竖直展开/收起的布局, 初始为收起状态。展开程度 0~1 决定显示的高度(内容按完整高度布局, 超出部分被裁掉)。
 */
public class ExpandableLayout extends FrameLayout {

    private static final int DEFAULT_DURATION = 300;

    private int mDuration = DEFAULT_DURATION;
    /** 展开程度, 0 为完全收起, 1 为完全展开 */
    private float mExpansion;
    /** 目标状态: 是否展开 */
    private boolean mExpanded;
    private ValueAnimator mAnimator;

    public ExpandableLayout(Context context) {
        this(context, null);
    }

    public ExpandableLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandableLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setVisibility(GONE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = getMeasuredHeight();
        // Children are measured at full height and only the reported height is scaled. A full
        // height of 200px at expansion 0.5 reports 100px, and the rest is clipped.
        setMeasuredDimension(getMeasuredWidth(), Math.round(height * mExpansion));
    }

    public boolean isExpanded() {
        return mExpanded;
    }

    /**
     * 动画展开
     */
    public void expand() {
        setExpanded(true, true);
    }

    /**
     * 动画收起
     */
    public void collapse() {
        collapse(true);
    }

    public void collapse(boolean animate) {
        setExpanded(false, animate);
    }

    /**
     * 展开/收起动画的时长(毫秒)
     */
    public void setDuration(int duration) {
        this.mDuration = duration;
    }

    private void setExpanded(boolean expanded, boolean animate) {
        // Cancelling first means a reversal in mid-animation starts from the current mExpansion
        // instead of the old target.
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        mExpanded = expanded;
        float target = expanded ? 1f : 0f;
        // Without animation, or when the view is already at the target, the value is set directly.
        if (animate && mExpansion != target) {
            animateExpansion(target);
        } else {
            setExpansion(target);
        }
    }

    private void animateExpansion(float target) {
        mAnimator = ValueAnimator.ofFloat(mExpansion, target);
        mAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        mAnimator.setDuration(mDuration);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setExpansion((float) animation.getAnimatedValue());
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean mCanceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancelled animator still receives onAnimationEnd. This flag stops it from
                // snapping to a final state after a newer request has taken over.
                mCanceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!mCanceled) {
                    setExpansion(mExpanded ? 1f : 0f);
                }
            }
        });
        // The view is shown before an expansion starts. When collapsing, it stays visible until
        // setExpansion reaches 0.
        if (target > 0) {
            setVisibility(VISIBLE);
        }
        mAnimator.start();
    }

    private void setExpansion(float expansion) {
        mExpansion = expansion;
        setVisibility(expansion == 0f ? GONE : VISIBLE);
        requestLayout();
    }
}
