/*
 * Stand-in for com.qmuiteam.qmui.widget.dialog.QMUITipDialog of QMUI Android 1.x (not served by
 * any registry). Own code written from the callers (the "…中" and success tips of common and
 * ecgcollector): a small dark box in the middle of the screen with a spinner or a check mark
 * above a line of text; built on android.app.Dialog with views made in code.
 */
package com.qmuiteam.qmui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class QMUITipDialog extends Dialog {

    public QMUITipDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public static class Builder {
        private static final int ICON_TYPE_NOTHING = 0;
        public static final int ICON_TYPE_LOADING = 1;
        public static final int ICON_TYPE_SUCCESS = 2;

        private final Context mContext;
        private int mIconType = ICON_TYPE_NOTHING;
        private CharSequence mTipWord;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setIconType(int iconType) {
            mIconType = iconType;
            return this;
        }

        public Builder setTipWord(CharSequence tipWord) {
            mTipWord = tipWord;
            return this;
        }

        public QMUITipDialog create() {
            return create(true);
        }

        /** cancelable: whether the back key closes the tip. */
        public QMUITipDialog create(boolean cancelable) {
            float density = mContext.getResources().getDisplayMetrics().density;
            QMUITipDialog dialog = new QMUITipDialog(mContext);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(false);

            LinearLayout box = new LinearLayout(mContext);
            box.setOrientation(LinearLayout.VERTICAL);
            box.setGravity(Gravity.CENTER_HORIZONTAL);
            box.setMinimumWidth((int) (120 * density));
            int padding = (int) (20 * density);
            box.setPadding(padding, padding, padding, padding);
            GradientDrawable background = new GradientDrawable();
            background.setColor(Color.parseColor("#CC000000"));
            background.setCornerRadius(12 * density);
            box.setBackground(background);

            int iconSize = (int) (32 * density);
            // Only the loading and success types draw an icon here. QMUI also has fail and info
            // icon types, which in this stub show the tip text alone.
            if (mIconType == ICON_TYPE_LOADING) {
                ProgressBar loading = new ProgressBar(mContext);
                loading.setIndeterminateTintList(ColorStateList.valueOf(Color.WHITE));
                box.addView(loading, new LinearLayout.LayoutParams(iconSize, iconSize));
            } else if (mIconType == ICON_TYPE_SUCCESS) {
                TextView check = new TextView(mContext);
                // The success mark is a check character drawn as text at the icon's size, where
                // QMUI shows an icon image.
                check.setText("\u2713");
                check.setTextColor(Color.WHITE);
                check.setTextSize(TypedValue.COMPLEX_UNIT_PX, iconSize);
                check.setGravity(Gravity.CENTER);
                box.addView(check, new LinearLayout.LayoutParams(iconSize, iconSize));
            }
            if (mTipWord != null) {
                TextView tip = new TextView(mContext);
                tip.setText(mTipWord);
                tip.setTextColor(Color.WHITE);
                tip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                tip.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams tipParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                if (mIconType != ICON_TYPE_NOTHING) {
                    tipParams.topMargin = (int) (12 * density);
                }
                box.addView(tip, tipParams);
            }

            dialog.setContentView(box);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
            return dialog;
        }
    }
}
