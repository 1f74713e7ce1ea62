/*
 * A confirm/cancel notice dialog built on ProgressDialog with a custom layout. The constructors
 * store the message and the optional button labels. onCreate inflates the layout, looks up the
 * three views, applies the texts and wires both buttons. A button press forwards to the matching
 * no-argument OnDialogActionListener callback when one is set, then dismisses.
 */
package com.cysaria.health.common.widget.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cysaria.health.common.R;

public class NormalNotifyDialog extends ProgressDialog implements View.OnClickListener {
    private String mNotifyContent;
    private String mConfirmBtnText;
    private String mCancelBtnText;
    private TextView mNotifyTv;
    private TextView mConfirmBtn;
    private TextView mCancelBtn;
    private OnDialogActionListener mDialogActionListener;

    /**
     * Null labels keep the button texts defined in the layout.
     */
    public NormalNotifyDialog(Context context, boolean canceledOnTouchOutside, String notifyContent) {
        this(context, canceledOnTouchOutside, notifyContent, null, null);
    }

    /**
     * Only the confirm label is given; the cancel button keeps its layout text.
     */
    public NormalNotifyDialog(Context context, boolean canceledOnTouchOutside, String notifyContent, String confirmBtnText) {
        this(context, canceledOnTouchOutside, notifyContent, confirmBtnText, null);
    }

    /**
     * 带两个按钮（确定和取消）的简单的通知对话框，如果不设置文本会使用默认的
     *
     * @param context                : 上下文
     * @param notifyContent          : 通知信息
     * @param confirmBtnText         : 确定按钮的文本
     * @param cancelBtnText          : 取消按钮的文本
     * @param canceledOnTouchOutside : 点击它的外部时是否可以取消
     */
    public NormalNotifyDialog(Context context, boolean canceledOnTouchOutside, String notifyContent, String confirmBtnText, String cancelBtnText) {
        super(context, R.style.Theme_Light_LoadingDialog);

        mNotifyContent = notifyContent;
        mConfirmBtnText = confirmBtnText;
        mCancelBtnText = cancelBtnText;
        setCanceledOnTouchOutside(canceledOnTouchOutside);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_normal_notify);

        // Views are looked up first because setupViews and setupEvents use the fields it fills.
        initViews();
        setupViews();
        setupEvents();
    }

    private void initViews() {
        mNotifyTv = (TextView) findViewById(R.id.tv_notify);
        mConfirmBtn = (TextView) findViewById(R.id.btn_confirm);
        mCancelBtn = (TextView) findViewById(R.id.btn_cancel);
    }

    private void setupViews() {
        // The message is set as given; a null message shows empty text.
        mNotifyTv.setText(mNotifyContent);
        // Only a non-empty label replaces the layout default, so null or "" leaves it unchanged.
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
     * These setters need onCreate to have run, since the views are found there.
     */
    @SuppressWarnings("unused")
    public void setNotifyContent(String notifyContent) {
        mNotifyTv.setText(notifyContent);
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
        // The listener is called before dismiss; with no listener, either button only closes the
        // dialog.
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
