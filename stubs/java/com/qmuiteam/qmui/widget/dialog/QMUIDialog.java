/*
 * Stand-in for com.qmuiteam.qmui.widget.dialog.QMUIDialog of QMUI Android 1.x (not served by any
 * registry), with its MessageDialogBuilder and MenuDialogBuilder. Own code written from the
 * callers (common and ecgcollector screens); built on android.app.Dialog with views made in code.
 */
package com.qmuiteam.qmui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class QMUIDialog extends Dialog {

    public QMUIDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /** Puts content in a white rounded card that takes most of the screen width. */
    void setCardContentView(View content) {
        float density = getContext().getResources().getDisplayMetrics().density;
        GradientDrawable card = new GradientDrawable();
        card.setColor(Color.WHITE);
        card.setCornerRadius(6 * density);
        content.setBackground(card);
        setContentView(content);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            int width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.85f);
            window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /** A dialog with an optional title, a message and a row of actions. */
    public static class MessageDialogBuilder {
        private final Context mContext;
        private String mTitle;
        private CharSequence mMessage;
        private final List<QMUIDialogAction> mActions = new ArrayList<>();

        public MessageDialogBuilder(Context context) {
            mContext = context;
        }

        public MessageDialogBuilder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public MessageDialogBuilder setMessage(CharSequence message) {
            mMessage = message;
            return this;
        }

        public MessageDialogBuilder addAction(int strRes, QMUIDialogAction.ActionListener listener) {
            return addAction(0, mContext.getString(strRes), QMUIDialogAction.ACTION_PROP_POSITIVE, listener);
        }

        public MessageDialogBuilder addAction(CharSequence str, QMUIDialogAction.ActionListener listener) {
            return addAction(0, str, QMUIDialogAction.ACTION_PROP_POSITIVE, listener);
        }

        /**
         * This stub's QMUIDialogAction stores no icon, so iconRes has no effect and the button
         * shows its text alone. In QMUI the icon is drawn beside the action text.
         */
        public MessageDialogBuilder addAction(int iconRes, CharSequence str, QMUIDialogAction.ActionListener listener) {
            return addAction(iconRes, str, QMUIDialogAction.ACTION_PROP_POSITIVE, listener);
        }

        public MessageDialogBuilder addAction(int iconRes, CharSequence str, int prop, QMUIDialogAction.ActionListener listener) {
            mActions.add(new QMUIDialogAction(mContext, iconRes, str, prop, listener));
            return this;
        }

        public QMUIDialog create() {
            float density = mContext.getResources().getDisplayMetrics().density;
            QMUIDialog dialog = new QMUIDialog(mContext);

            LinearLayout root = new LinearLayout(mContext);
            root.setOrientation(LinearLayout.VERTICAL);
            int padding = (int) (20 * density);
            root.setPadding(padding, padding, (int) (8 * density), (int) (8 * density));

            if (mTitle != null) {
                TextView title = new TextView(mContext);
                title.setText(mTitle);
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                title.setTextColor(Color.parseColor("#333333"));
                title.setTypeface(Typeface.DEFAULT_BOLD);
                title.setPadding(0, 0, padding - (int) (8 * density), (int) (12 * density));
                root.addView(title);
            }
            if (mMessage != null) {
                TextView message = new TextView(mContext);
                message.setText(mMessage);
                message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                message.setTextColor(Color.parseColor("#666666"));
                message.setLineSpacing(4 * density, 1f);
                message.setPadding(0, 0, padding - (int) (8 * density), (int) (12 * density));
                ScrollView scroll = new ScrollView(mContext);
                scroll.addView(message);
                root.addView(scroll, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            }
            if (!mActions.isEmpty()) {
                LinearLayout actions = new LinearLayout(mContext);
                actions.setOrientation(LinearLayout.HORIZONTAL);
                actions.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                for (int i = 0; i < mActions.size(); i++) {
                    actions.addView(mActions.get(i).buildActionView(dialog, i));
                }
                root.addView(actions, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            dialog.setCardContentView(root);
            return dialog;
        }
    }

    /** A dialog listing items; a tap calls that item's listener with the dialog and its index. */
    public static class MenuDialogBuilder {
        private final Context mContext;
        private final List<CharSequence> mItems = new ArrayList<>();
        private final List<DialogInterface.OnClickListener> mListeners = new ArrayList<>();

        public MenuDialogBuilder(Context context) {
            mContext = context;
        }

        public MenuDialogBuilder addItem(String item, DialogInterface.OnClickListener listener) {
            mItems.add(item);
            mListeners.add(listener);
            return this;
        }

        public QMUIDialog create() {
            float density = mContext.getResources().getDisplayMetrics().density;
            final QMUIDialog dialog = new QMUIDialog(mContext);

            LinearLayout list = new LinearLayout(mContext);
            list.setOrientation(LinearLayout.VERTICAL);
            int verticalPadding = (int) (8 * density);
            list.setPadding(0, verticalPadding, 0, verticalPadding);
            for (int i = 0; i < mItems.size(); i++) {
                final int index = i;
                TextView item = new TextView(mContext);
                item.setText(mItems.get(i));
                item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                item.setTextColor(Color.parseColor("#333333"));
                item.setGravity(Gravity.CENTER_VERTICAL);
                item.setMinHeight((int) (52 * density));
                int padding = (int) (24 * density);
                item.setPadding(padding, 0, padding, 0);
                StateListDrawable background = new StateListDrawable();
                background.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(Color.parseColor("#EEEEEE")));
                background.addState(new int[0], new ColorDrawable(Color.TRANSPARENT));
                item.setBackground(background);
                item.setClickable(true);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogInterface.OnClickListener listener = mListeners.get(index);
                        if (listener != null) {
                            listener.onClick(dialog, index);
                        }
                    }
                });
                list.addView(item, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            ScrollView scroll = new ScrollView(mContext);
            scroll.addView(list);

            dialog.setCardContentView(scroll);
            return dialog;
        }
    }
}
