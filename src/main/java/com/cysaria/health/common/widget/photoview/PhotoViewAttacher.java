/*
 * Adds pinch zoom, panning and double-tap zoom to an ImageView by driving its image matrix from
 * touch events. mBaseMatrix fits the drawable centred in the view, and mSuppMatrix holds the
 * user's zoom and pan on top of it. Their product is recomputed into mDrawMatrix whenever either
 * changes. The scale and gesture detectors edit mSuppMatrix, then applyMatrix re-centres or clamps
 * the image edges before pushing the matrix to the view. onGlobalLayout rebuilds the base matrix
 * and drops user zoom whenever the view size or drawable changes. Zoom is kept between 1x and 3x
 * of the fitted size.
 */
package com.cysaria.health.common.widget.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

/**
 * 给 ImageView 加上图片缩放: 双指缩放、放大后拖动、双击放大/还原; 单击回调 OnPhotoTapListener, 长按回调 OnLongClickListener
 */
public class PhotoViewAttacher implements View.OnTouchListener, ViewTreeObserver.OnGlobalLayoutListener {

    private static final float MIN_SCALE = 1f;
    private static final float MID_SCALE = 2f;
    private static final float MAX_SCALE = 3f;

    private final ImageView mImageView;
    /** 图片居中适配 View 的矩阵 */
    private final Matrix mBaseMatrix = new Matrix();
    /** 用户缩放、拖动的矩阵 */
    private final Matrix mSuppMatrix = new Matrix();
    private final Matrix mDrawMatrix = new Matrix();
    private final RectF mDisplayRect = new RectF();
    /**
     * Shared scratch buffer for getScale, reused to avoid allocating on every touch event.
     */
    private final float[] mMatrixValues = new float[9];

    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleDetector;

    private OnPhotoTapListener mPhotoTapListener;
    private View.OnLongClickListener mLongClickListener;

    private int mViewWidth, mViewHeight;
    private Drawable mLastDrawable;

    public PhotoViewAttacher(ImageView imageView) {
        mImageView = imageView;
        mImageView.setScaleType(ImageView.ScaleType.MATRIX);
        mImageView.setOnTouchListener(this);
        mImageView.getViewTreeObserver().addOnGlobalLayoutListener(this);

        mScaleDetector = new ScaleGestureDetector(imageView.getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        float scale = getScale();
                        float factor = detector.getScaleFactor();
                        // Lets a pinch continue only if it moves away from the limit it sits at:
                        // at 3x only shrinking passes, at 1x only growing.
                        if ((scale < MAX_SCALE || factor < 1f) && (scale > MIN_SCALE || factor > 1f)) {
                            // Clamps the factor so the result stays in range, e.g. scale 2.8 with
                            // factor 1.2 becomes min(3/2.8, 1.2) = about 1.071, landing exactly on
                            // 3.
                            factor = Math.max(MIN_SCALE / scale, Math.min(MAX_SCALE / scale, factor));
                            mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                            applyMatrix();
                        }
                        return true;
                    }
                });

        mGestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down keeps GestureDetector receiving the rest of the gesture,
                // so scroll and tap callbacks fire.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Panning is ignored during a pinch and at fitted size; returning false leaves the
                // move unhandled.
                if (mScaleDetector.isInProgress() || getScale() <= MIN_SCALE) {
                    return false;
                }
                // Scroll distances are previous minus current position, so they are negated to
                // move the image with the finger.
                mSuppMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mPhotoTapListener != null) {
                    RectF rect = getDisplayRect();
                    if (rect != null && rect.contains(e.getX(), e.getY())) {
                        mPhotoTapListener.onPhotoTap(mImageView,
                                (e.getX() - rect.left) / rect.width(), (e.getY() - rect.top) / rect.height());
                    }
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Below 2x it zooms to 2x, otherwise it returns to 1x, e.g. scale 2.5 gives factor
                // 0.4 around the tap point.
                float target = getScale() < MID_SCALE ? MID_SCALE : MIN_SCALE;
                float factor = target / getScale();
                mSuppMatrix.postScale(factor, factor, e.getX(), e.getY());
                applyMatrix();
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (mLongClickListener != null) {
                    mLongClickListener.onLongClick(mImageView);
                }
            }
        });
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        mPhotoTapListener = listener;
    }

    public void setOnLongClickListener(View.OnLongClickListener listener) {
        mLongClickListener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Without a drawable the touch is left unhandled so other listeners or parents receive it.
        if (mImageView.getDrawable() == null) {
            return false;
        }
        boolean handled = mScaleDetector.onTouchEvent(event);
        handled |= mGestureDetector.onTouchEvent(event);
        // 放大后由本 View 处理拖动, 不让 ViewPager 等父布局拦截
        if (v.getParent() != null) {
            // Recomputed on every event, so once zoom returns to 1x the parent may intercept
            // swipes again.
            v.getParent().requestDisallowInterceptTouchEvent(getScale() > MIN_SCALE);
        }
        return handled;
    }

    @Override
    public void onGlobalLayout() {
        Drawable drawable = mImageView.getDrawable();
        int width = mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
        int height = mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
        // Runs on every layout pass but resets zoom only when content size or drawable actually
        // changed.
        if (width != mViewWidth || height != mViewHeight || drawable != mLastDrawable) {
            mViewWidth = width;
            mViewHeight = height;
            mLastDrawable = drawable;
            updateBaseMatrix();
        }
    }

    /** 图片按 FIT_CENTER 显示, 并清除用户的缩放 */
    private void updateBaseMatrix() {
        Drawable drawable = mImageView.getDrawable();
        mBaseMatrix.reset();
        mSuppMatrix.reset();
        // Leaves the base matrix as identity when the view has not been measured or the drawable
        // has no intrinsic size.
        if (drawable != null && mViewWidth > 0 && mViewHeight > 0
                && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            RectF src = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            RectF dst = new RectF(0, 0, mViewWidth, mViewHeight);
            mBaseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    /**
     * Reads only mSuppMatrix, so the result is relative to the fitted size: 1 means fitted, 2
     * means twice that.
     */
    private float getScale() {
        mSuppMatrix.getValues(mMatrixValues);
        return mMatrixValues[Matrix.MSCALE_X];
    }

    /** 限制拖动范围后应用矩阵 */
    private void applyMatrix() {
        RectF rect = getDisplayRect();
        if (rect != null) {
            float dx = 0, dy = 0;
            // An image no taller than the view is centred, e.g. view 800, image height 600 at top
            // 50 gives dy = 100 - 50 = 50; a taller one is moved only to close a gap at its top or
            // bottom.
            if (rect.height() <= mViewHeight) {
                dy = (mViewHeight - rect.height()) / 2 - rect.top;
            } else if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < mViewHeight) {
                dy = mViewHeight - rect.bottom;
            }
            if (rect.width() <= mViewWidth) {
                dx = (mViewWidth - rect.width()) / 2 - rect.left;
            } else if (rect.left > 0) {
                dx = -rect.left;
            } else if (rect.right < mViewWidth) {
                dx = mViewWidth - rect.right;
            }
            mSuppMatrix.postTranslate(dx, dy);
        }
        mImageView.setImageMatrix(getDrawMatrix());
    }

    private Matrix getDrawMatrix() {
        mDrawMatrix.set(mBaseMatrix);
        // postConcat applies the user matrix after the fit, so translations in mSuppMatrix are in
        // view pixels.
        mDrawMatrix.postConcat(mSuppMatrix);
        return mDrawMatrix;
    }

    private RectF getDisplayRect() {
        Drawable drawable = mImageView.getDrawable();
        if (drawable == null) {
            return null;
        }
        // Returns the shared mDisplayRect, which the next call overwrites, so callers should not
        // hold on to it.
        mDisplayRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        getDrawMatrix().mapRect(mDisplayRect);
        return mDisplayRect;
    }
}
