/*
 * Stand-in for com.qmuiteam.qmui.widget.popup.QMUIPopup of QMUI Android 1.x (not served by any
 * registry), with the overload this project's QMUI build had: setContentView(View, int colorRes).
 * Own code written from the caller (RemoteHospitalAdapter): a bubble with a small arrow that
 * points at an anchor view, shown in an android.widget.PopupWindow.
 *
 * Directions (setPreferredDirection): 0 above the anchor, 1 below it; when the preferred side has
 * no room the bubble goes to the other side. The bubble always grows from the centre (the platform
 * dialog animation), the only style the caller asks for (setAnimStyle(2)).
 */
package com.qmuiteam.qmui.widget.popup;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

public class QMUIPopup {

    private static final int DIRECTION_TOP = 0;
    private static final int DIRECTION_BOTTOM = 1;

    private final Context mContext;
    private final float mDensity;
    private LinearLayout mRootView;
    private ArrowView mArrowUp;
    private ArrowView mArrowDown;
    private PopupWindow mWindow;

    private int mPreferredDirection = DIRECTION_TOP;
    private int mOffsetYWhenBottom;
    private int mPopupLeftRightMinMargin;

    public QMUIPopup(Context context) {
        mContext = context;
        mDensity = context.getResources().getDisplayMetrics().density;
    }

    /** Layout params for a view that goes into this popup's bubble. */
    public ViewGroup.LayoutParams generateLayoutParam(int width, int height) {
        return new FrameLayout.LayoutParams(width, height);
    }

    /** Puts contentView in a bubble whose colour (and the arrow's) is the colour resource. */
    public void setContentView(View contentView, int colorRes) {
        int color = mContext.getResources().getColor(colorRes);
        int arrowWidth = (int) (14 * mDensity);
        int arrowHeight = (int) (7 * mDensity);

        mRootView = new LinearLayout(mContext);
        mRootView.setOrientation(LinearLayout.VERTICAL);

        mArrowUp = new ArrowView(mContext, color, true);
        mRootView.addView(mArrowUp, new LinearLayout.LayoutParams(arrowWidth, arrowHeight));

        FrameLayout bubble = new FrameLayout(mContext);
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadius(4 * mDensity);
        bubble.setBackground(background);
        ViewGroup.LayoutParams contentParams = contentView.getLayoutParams();
        if (contentParams == null) {
            contentParams = generateLayoutParam(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        bubble.addView(contentView, contentParams);
        mRootView.addView(bubble, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mArrowDown = new ArrowView(mContext, color, false);
        mRootView.addView(mArrowDown, new LinearLayout.LayoutParams(arrowWidth, arrowHeight));
    }

    public void setAnimStyle(int animStyle) {
    }

    public void setPreferredDirection(int direction) {
        mPreferredDirection = direction;
    }

    /** Extra vertical offset used when the bubble is below the anchor. */
    public void setPositionOffsetYWhenBottom(int offsetY) {
        mOffsetYWhenBottom = offsetY;
    }

    /** Least distance between the bubble and the screen's left and right edges (may be negative). */
    public void setPopupLeftRightMinMargin(int margin) {
        mPopupLeftRightMinMargin = margin;
    }

    public void show(View anchor) {
        if (mRootView == null) {
            return;
        }
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;

        mArrowUp.setVisibility(View.VISIBLE);
        mArrowDown.setVisibility(View.VISIBLE);
        mRootView.measure(View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.AT_MOST));
        int arrowHeight = mArrowUp.getMeasuredHeight();
        int width = mRootView.getMeasuredWidth();
        int height = mRootView.getMeasuredHeight() - arrowHeight;

        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int anchorCenterX = location[0] + anchor.getWidth() / 2;
        int anchorTop = location[1];
        int anchorBottom = location[1] + anchor.getHeight();

        int direction = mPreferredDirection;
        if (direction == DIRECTION_BOTTOM && anchorBottom + mOffsetYWhenBottom + height > screenHeight) {
            direction = DIRECTION_TOP;
        } else if (direction == DIRECTION_TOP && anchorTop - height < 0) {
            direction = DIRECTION_BOTTOM;
        }

        int x = anchorCenterX - width / 2;
        x = Math.min(x, screenWidth - width - mPopupLeftRightMinMargin);
        x = Math.max(x, mPopupLeftRightMinMargin);
        int y;
        if (direction == DIRECTION_BOTTOM) {
            mArrowDown.setVisibility(View.GONE);
            y = anchorBottom + mOffsetYWhenBottom;
        } else {
            mArrowUp.setVisibility(View.GONE);
            y = anchorTop - height;
        }
        int arrowLeft = anchorCenterX - x - mArrowUp.getLayoutParams().width / 2;
        arrowLeft = Math.max(0, Math.min(arrowLeft, width - mArrowUp.getLayoutParams().width));
        ((LinearLayout.LayoutParams) mArrowUp.getLayoutParams()).leftMargin = arrowLeft;
        ((LinearLayout.LayoutParams) mArrowDown.getLayoutParams()).leftMargin = arrowLeft;

        if (mWindow == null) {
            mWindow = new PopupWindow(mRootView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            // A background lets touches outside the bubble close it.
            mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mWindow.setOutsideTouchable(true);
        }
        mWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
    }

    public void dismiss() {
        if (mWindow != null) {
            mWindow.dismiss();
        }
    }

    /** A filled triangle pointing up or down. */
    private static final class ArrowView extends View {
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path mPath = new Path();
        private final boolean mPointingUp;

        ArrowView(Context context, int color, boolean pointingUp) {
            super(context);
            mPaint.setColor(color);
            mPointingUp = pointingUp;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float w = getWidth();
            float h = getHeight();
            mPath.reset();
            if (mPointingUp) {
                mPath.moveTo(0, h);
                mPath.lineTo(w / 2, 0);
                mPath.lineTo(w, h);
            } else {
                mPath.moveTo(0, 0);
                mPath.lineTo(w / 2, h);
                mPath.lineTo(w, 0);
            }
            mPath.close();
            canvas.drawPath(mPath, mPaint);
        }
    }
}
