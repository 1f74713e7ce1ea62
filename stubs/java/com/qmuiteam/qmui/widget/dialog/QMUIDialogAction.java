/*
 * Stand-in for com.qmuiteam.qmui.widget.dialog.QMUIDialogAction of QMUI Android 1.x (not served by
 * any registry). Own code written from the callers (the message dialogs of common and
 * ecgcollector): one button of a QMUIDialog.
 */
package com.qmuiteam.qmui.widget.dialog;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class QMUIDialogAction {

    public static final int ACTION_PROP_POSITIVE = 0;
    /** A destructive choice; its text is red. */
    public static final int ACTION_PROP_NEGATIVE = 2;

    public interface ActionListener {
        void onClick(QMUIDialog dialog, int index);
    }

    private final Context mContext;
    private final CharSequence mText;
    private final int mProp;
    private final ActionListener mListener;

    public QMUIDialogAction(Context context, int iconRes, CharSequence text, int prop, ActionListener listener) {
        mContext = context;
        mText = text;
        mProp = prop;
        mListener = listener;
    }

    /** The button for this action, which calls the listener with the dialog and its index. */
    View buildActionView(final QMUIDialog dialog, final int index) {
        float density = mContext.getResources().getDisplayMetrics().density;
        TextView button = new TextView(mContext);
        button.setText(mText);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setMinHeight((int) (36 * density));
        button.setMinWidth((int) (64 * density));
        int padding = (int) (12 * density);
        button.setPadding(padding, 0, padding, 0);
        if (mProp == ACTION_PROP_NEGATIVE) {
            button.setTextColor(Color.parseColor("#FA3A3A"));
        } else {
            TypedArray a = mContext.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
            button.setTextColor(a.getColor(0, Color.parseColor("#FF8A00")));
            a.recycle();
        }
        button.setClickable(true);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClick(dialog, index);
                }
            }
        });
        return button;
    }
}
