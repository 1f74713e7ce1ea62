/*
 * A two-button notice dialog like the plain one, but with a title and a message whose placement is
 * set through the message view's LinearLayout gravity. The four shorter constructors delegate to
 * the full constructor that takes a gravity. A separate full constructor takes no gravity, and
 * both store the title, message, gravity and optional labels. The overloads without a gravity use
 * Gravity.START. onCreate inflates the layout, looks up the views and applies the gravity, then
 * fills the texts (hiding the message when it is empty) and wires the buttons. Either button calls
 * the listener's no-argument callback if one is set, then dismisses.
 */
package com.cysaria.health.common.widget.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysaria.health.common.R;

public class NotifyWithTitleDialog extends ProgressDialog implements View.OnClickListener {
    private String mTitleContent;
    private String mNotifyContent;
    private String mConfirmBtnText;
    private String mCancelBtnText;
    /**
     * Gravity applied to the message view's LinearLayout params, not to its text.
     */
    private int mNotifyGravity;
    private TextView mTitleTv;
    private TextView mNotifyTv;
    private TextView mConfirmBtn;
    private TextView mCancelBtn;
    private OnDialogActionListener mDialogActionListener;

    public NotifyWithTitleDialog(Context context, boolean canceledOnTouchOutside, String title, String notifyContent) {
        // Defaults the message gravity to Gravity.START and leaves both labels null, keeping the
        // layout defaults.
        this(context, canceledOnTouchOutside, title, notifyContent, Gravity.START, null, null);
    }

    public NotifyWithTitleDialog(Context context, boolean canceledOnTouchOutside, String title, String notifyContent, int notifyGravity) {
        this(context, canceledOnTouchOutside, title, notifyContent, notifyGravity, null, null);
    }

    /**
     * Only the confirm label is replaced; gravity is START and cancel keeps its default.
     */
    public NotifyWithTitleDialog(Context context, boolean canceledOnTouchOutside, String title, String notifyContent, String confirmBtnText) {
        this(context, canceledOnTouchOutside, title, notifyContent, Gravity.START, confirmBtnText, null);
    }

    public NotifyWithTitleDialog(Context context, boolean canceledOnTouchOutside, String title, String notifyContent, int notifyGravity, String confirmBtnText) {
        this(context, canceledOnTouchOutside, title, notifyContent, notifyGravity, confirmBtnText, null);
    }

    /**
     * 带标题和两个按钮（确定和取消）的简单的通知对话框，如果不设置文本会使用默认的
     *
     * @param context                : 上下文
     * @param notifyContent          : 通知信息
     * @param confirmBtnText         : 确定按钮的文本
     * @param cancelBtnText          : 取消按钮的文本
     * @param canceledOnTouchOutside : 点击它的外部时是否可以取消
     */
    public NotifyWithTitleDialog(Context context, boolean canceledOnTouchOutside, String title, String notifyContent, String confirmBtnText, String cancelBtnText) {
        // This full constructor takes no gravity and fixes it to Gravity.START.
        super(context, R.style.Theme_Light_LoadingDialog);

        mTitleContent = title;
        mNotifyContent = notifyContent;
        mNotifyGravity = Gravity.START;
        mConfirmBtnText = confirmBtnText;
        mCancelBtnText = cancelBtnText;
        setCanceledOnTouchOutside(canceledOnTouchOutside);
    }

    /**
     * 带标题和两个按钮（确定和取消）的简单的通知对话框，如果不设置文本会使用默认的
     *
     * @param context                : 上下文
     * @param title                  : 标题内容
     * @param notifyContent          : 通知信息
     * @param notifyGravity          : 通知信息对齐方式
     * @param confirmBtnText         : 确定按钮的文本
     * @param cancelBtnText          : 取消按钮的文本
     * @param canceledOnTouchOutside : 点击它的外部时是否可以取消
     */
    public NotifyWithTitleDialog(Context context, boolean canceledOnTouchOutside, String title, String notifyContent, int notifyGravity, String confirmBtnText, String cancelBtnText) {
        super(context, R.style.Theme_Light_LoadingDialog);

        mTitleContent = title;
        mNotifyContent = notifyContent;
        mNotifyGravity = notifyGravity;
        mConfirmBtnText = confirmBtnText;
        mCancelBtnText = cancelBtnText;
        setCanceledOnTouchOutside(canceledOnTouchOutside);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_notify_with_title);

        initViews();
        setupViews();
        setupEvents();
    }

    private void initViews() {
        mTitleTv = (TextView) findViewById(R.id.tv_title);

        mNotifyTv = (TextView) findViewById(R.id.tv_notify);
        // The cast requires the message view's parent to be a LinearLayout. Setting gravity on its
        // params places the whole view within that parent, e.g. Gravity.CENTER_HORIZONTAL centres
        // the message block. It must run after setContentView, once the view exists.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mNotifyTv.getLayoutParams();
        layoutParams.gravity = mNotifyGravity;
        mNotifyTv.setLayoutParams(layoutParams);

        mConfirmBtn = (TextView) findViewById(R.id.btn_confirm);
        mCancelBtn = (TextView) findViewById(R.id.btn_cancel);
    }

    private void setupViews() {
        // The title is always set, even when null, which shows empty text.
        mTitleTv.setText(mTitleContent);
        // An empty or null message hides the view with GONE, so it leaves no blank space.
        if (TextUtils.isEmpty(mNotifyContent)) {
            mNotifyTv.setVisibility(View.GONE);
        } else {
            mNotifyTv.setVisibility(View.VISIBLE);
            mNotifyTv.setText(mNotifyContent);
        }
        // Only non-empty labels override the layout's default button texts.
        if (!TextUtils.isEmpty(mCancelBtnText)) {
            mCancelBtn.setText(mCancelBtnText);
        }
        if (!TextUtils.isEmpty(mConfirmBtnText)) {
            mConfirmBtn.setText(mConfirmBtnText);
        }
    }

    private void setupEvents() {
        mConfirmBtn.setOnClickListener(this);
        mCancelBtn.setOnClickListener(this);
    }

    /**
     * The setters act on views found in onCreate and need it to have run first.
     */
    @SuppressWarnings("unused")
    public void setTitleContent(String titleContent) {
        mTitleTv.setText(titleContent);
    }

    @SuppressWarnings("unused")
    public void setNotifyContent(String notifyContent) {
        // Uses the same hide/show rule as setupViews, so a later empty message hides the view
        // again.
        if (TextUtils.isEmpty(notifyContent)) {
            mNotifyTv.setVisibility(View.GONE);
        } else {
            mNotifyTv.setVisibility(View.VISIBLE);
            mNotifyTv.setText(notifyContent);
        }
    }

    @SuppressWarnings("unused")
    public void setConfirmBtnText(String confirmBtnText) {
        mConfirmBtn.setText(confirmBtnText);
    }

    @SuppressWarnings("unused")
    public void setCancelBtnText(String cancelBtnText) {
        mCancelBtn.setText(cancelBtnText);
    }

    /**
     * set on dialog action listener
     *
     * @param onDialogActionListener : on dialog action listener
     */
    public void setOnDialogActionListener(OnDialogActionListener onDialogActionListener) {
        this.mDialogActionListener = onDialogActionListener;
    }

    @Override
    public void onClick(View v) {
        // The listener runs first, then the dialog dismisses whichever button was pressed.
        if (v.getId() == R.id.btn_cancel) {
            if (mDialogActionListener != null) {
                mDialogActionListener.onCanceled();
            }
        } else if (v.getId() == R.id.btn_confirm) {
            if (mDialogActionListener != null) {
                mDialogActionListener.onConfirmed();
            }
        }

        dismiss();
    }
}
