/*
 * Stand-in for com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView of QMUI Android 1.x (not
 * served by any registry), with the overloads this project's QMUI build had: setText(String, int
 * dimenRes) and setImageDrawable(Drawable, int dimenRes, int dimenRes). Own code written from the
 * callers (ProfileFragment, the settings screens, PatientCaseRecordViewHolder, whose layout
 * item_patient_case_record has this view as its root).
 *
 * One row: an optional icon, the text, a detail text on the right and an accessory (a chevron, or
 * views the caller adds).
 */
package com.qmuiteam.qmui.widget.grouplist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class QMUICommonListItemView extends LinearLayout {

    public static final int ACCESSORY_TYPE_NONE = 0;
    public static final int ACCESSORY_TYPE_CHEVRON = 1;
    /** The accessory shows the views given to addAccessoryCustomView. */
    public static final int ACCESSORY_TYPE_CUSTOM = 3;

    private final ImageView mImageView;
    private final TextView mTextView;
    private final TextView mDetailTextView;
    private final FrameLayout mAccessoryView;
    private int mAccessoryType = ACCESSORY_TYPE_NONE;

    public QMUICommonListItemView(Context context) {
        this(context, null);
    }

    /**
     * Of a layout's attributes, only those LinearLayout itself handles take effect here. QMUI's
     * own item attributes, such as the accessory type and orientation, are not read.
     */
    public QMUICommonListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight((int) (56 * density));
        // Padding and background given in a layout are kept.
        if (getPaddingLeft() == 0 && getPaddingTop() == 0 && getPaddingRight() == 0 && getPaddingBottom() == 0) {
            int padding = (int) (16 * density);
            setPadding(padding, 0, padding, 0);
        }
        if (getBackground() == null) {
            StateListDrawable background = new StateListDrawable();
            background.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(Color.parseColor("#EEEEEE")));
            background.addState(new int[0], new ColorDrawable(Color.WHITE));
            setBackground(background);
        }

        mImageView = new ImageView(context);
        mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        LayoutParams imageParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        imageParams.rightMargin = (int) (12 * density);
        addView(mImageView, imageParams);
        mImageView.setVisibility(GONE);

        mTextView = new TextView(context);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mTextView.setTextColor(Color.parseColor("#333333"));
        mTextView.setSingleLine(true);
        addView(mTextView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        mDetailTextView = new TextView(context);
        mDetailTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mDetailTextView.setTextColor(Color.parseColor("#999999"));
        mDetailTextView.setSingleLine(true);
        LayoutParams detailParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        detailParams.leftMargin = (int) (8 * density);
        addView(mDetailTextView, detailParams);
        mDetailTextView.setVisibility(GONE);

        mAccessoryView = new FrameLayout(context);
        LayoutParams accessoryParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        accessoryParams.leftMargin = (int) (8 * density);
        addView(mAccessoryView, accessoryParams);
        mAccessoryView.setVisibility(GONE);
    }

    public void setText(CharSequence text) {
        mTextView.setText(text);
    }

    /** Sets the text and its size, taken from a dimension resource. */
    public void setText(String text, int textSizeDimenRes) {
        mTextView.setText(text);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(textSizeDimenRes));
    }

    /** Shows the icon at the size given by two dimension resources. */
    public void setImageDrawable(Drawable drawable, int widthDimenRes, int heightDimenRes) {
        LayoutParams params = (LayoutParams) mImageView.getLayoutParams();
        params.width = getResources().getDimensionPixelSize(widthDimenRes);
        params.height = getResources().getDimensionPixelSize(heightDimenRes);
        mImageView.setLayoutParams(params);
        mImageView.setImageDrawable(drawable);
        mImageView.setVisibility(drawable != null ? VISIBLE : GONE);
    }

    public void setDetailText(CharSequence text) {
        mDetailTextView.setText(text);
        mDetailTextView.setVisibility(text != null && text.length() > 0 ? VISIBLE : GONE);
    }

    public TextView getDetailTextView() {
        return mDetailTextView;
    }

    public void setAccessoryType(int type) {
        mAccessoryType = type;
        mAccessoryView.removeAllViews();
        switch (type) {
            case ACCESSORY_TYPE_CHEVRON:
                ImageView chevron = new ImageView(getContext());
                float density = getResources().getDisplayMetrics().density;
                chevron.setImageDrawable(new ChevronDrawable((int) (8 * density), (int) (14 * density), density));
                mAccessoryView.addView(chevron, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
                mAccessoryView.setVisibility(VISIBLE);
                break;
            case ACCESSORY_TYPE_CUSTOM:
                mAccessoryView.setVisibility(VISIBLE);
                break;
            // Any other type, including 2, hides the accessory in this stub. In QMUI, 2 is the
            // switch accessory, which shows a switch.
            default:
                mAccessoryView.setVisibility(GONE);
                break;
        }
    }

    /** Adds a view to the accessory; only an item of ACCESSORY_TYPE_CUSTOM takes one. */
    public void addAccessoryCustomView(View view) {
        if (mAccessoryType == ACCESSORY_TYPE_CUSTOM) {
            mAccessoryView.addView(view);
        }
    }

    /** A grey ">" drawn as two strokes. */
    private static final class ChevronDrawable extends Drawable {
        private final int mWidth;
        private final int mHeight;
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path mPath = new Path();

        ChevronDrawable(int width, int height, float density) {
            mWidth = width;
            mHeight = height;
            mPaint.setColor(Color.parseColor("#C7C7CC"));
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(2 * density);
            mPaint.setStrokeCap(Paint.Cap.ROUND);
            mPaint.setStrokeJoin(Paint.Join.ROUND);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            float inset = mPaint.getStrokeWidth();
            mPath.reset();
            mPath.moveTo(b.left + inset, b.top + inset);
            mPath.lineTo(b.right - inset, b.exactCenterY());
            mPath.lineTo(b.left + inset, b.bottom - inset);
            canvas.drawPath(mPath, mPaint);
        }

        @Override
        public int getIntrinsicWidth() {
            return mWidth;
        }

        @Override
        public int getIntrinsicHeight() {
            return mHeight;
        }

        @Override
        public void setAlpha(int alpha) {
            mPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            mPaint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
