/*
 * A text-input dialog built on ProgressDialog with a custom layout that holds a small and a large
 * EditText. Only the one chosen by the show type is visible. The constructors store the content,
 * hint, length limit and type. onCreate then inflates the layout, picks the field, fills it, wires
 * both buttons and clears window flags so the keyboard can appear. Cancel, or a confirm that
 * passes the length check, reports to the OnDialogActionListener, hides the keyboard and
 * dismisses. Confirm passes the trimmed text, and the dialog stays open when that text is over the
 * limit.
 */
package com.cysaria.health.common.widget.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.cysaria.health.common.R;
import com.cysaria.health.common.utils.ToastUtil;

/**
 * 大小自适应输入框
 *
 */
public class NormalEditDialog extends ProgressDialog implements View.OnClickListener {
    public static final int SHOW_TYPE_SMALL = 0;
    public static final int SHOW_TYPE_LARGE = 1;
    private String mContent;
    private String mHintContent;
    private EditText mContentEt;
    private int mCurrentShowType = SHOW_TYPE_SMALL;
    /**
     * -1 means no length limit; any other value caps the trimmed text checked on confirm.
     */
    private int mMaxLength = -1;
    /**
     * Kept for looking up the input method service in hideKeyboard.
     */
    private Context mContext;
    private InputMethodManager mInputMethodManager;
    private OnDialogActionListener mDialogActionListener;

    /**
     * Delegates with maxLength -1, so no length limit is applied.
     */
    public NormalEditDialog(Context context, String content, String hintContent, int showType, boolean canceledOnTouchOutside) {
        this(context, content, hintContent, -1, showType, canceledOnTouchOutside);
    }

    /**
     * Passes null content, so the field starts empty and shows only the hint.
     */
    public NormalEditDialog(Context context, String hintContent, int showType, boolean canceledOnTouchOutside) {
        this(context, null, hintContent, showType, canceledOnTouchOutside);
    }

    /**
     * @param context                : 上下文
     * @param content                : 显示的内容
     * @param hintContent            : It's used to when the edit content is empty
     * @param maxLength              : 内容限制的最大长度
     * @param showType               : 该对话框内容显示的类型
     * @param canceledOnTouchOutside : cancel the dialog,when the touch is outSide.
     */
    public NormalEditDialog(Context context, String content, String hintContent, int maxLength, int showType, boolean canceledOnTouchOutside) {
        super(context, R.style.Theme_Light_LoadingDialog);

        mContext = context;
        mContent = content;
        mHintContent = hintContent;
        mMaxLength = maxLength;
        mCurrentShowType = showType;
        setCanceledOnTouchOutside(canceledOnTouchOutside);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_normal_edit);

        initViews();
        setupViews();

        try {
            if (getWindow() != null) {
                // Clearing both flags lets the dialog window take focus and raise the soft
                // keyboard for the EditText. Failures here are ignored, so the dialog still shows.
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Binds mContentEt to the small or large field by show type and hides the other, so every
     * later step works on that one field.
     */
    private void initViews() {
        EditText smallEt = (EditText) findViewById(R.id.et_content_small);
        EditText largeEt = (EditText) findViewById(R.id.et_content_large);
        switch (mCurrentShowType) {
            case SHOW_TYPE_SMALL:
                mContentEt = smallEt;
                smallEt.setVisibility(View.VISIBLE);
                largeEt.setVisibility(View.GONE);
                break;
            case SHOW_TYPE_LARGE:
                mContentEt = largeEt;
                smallEt.setVisibility(View.GONE);
                largeEt.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void setupViews() {
        if (!TextUtils.isEmpty(mHintContent)) {
            mContentEt.setHint(mHintContent);
        }
        if (!TextUtils.isEmpty(mContent)) {
            mContentEt.setText(mContent);
            // Puts the cursor after the preset text, e.g. "abc" gives position 3.
            mContentEt.setSelection(mContent.length());
        }

        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_confirm).setOnClickListener(this);
    }

    /**
     * This and setContent work only after onCreate has run, since mContentEt is assigned there.
     */
    @SuppressWarnings("unused")
    public void setHint(String hintContent) {
        mContentEt.setHint(hintContent);
    }

    @SuppressWarnings("unused")
    public void setContent(String content) {
        mContentEt.setText(content);
        if (!TextUtils.isEmpty(content)) {
            mContentEt.setSelection(content.length());
        }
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
        if (v.getId() == R.id.btn_cancel) {
            if (mDialogActionListener != null) {
                mDialogActionListener.onCanceled();
            }
        } else if (v.getId() == R.id.btn_confirm) {
            if (mDialogActionListener != null) {
                // Text is trimmed before the check and before it is handed to the listener, so "
                // hi " arrives as "hi"; empty text is passed on too.
                String content = mContentEt.getText().toString().trim();
                if (!TextUtils.isEmpty(content)) {
                    // Example: with a limit of 10, 12 trimmed characters show a toast and return
                    // early, leaving the dialog and keyboard open. Without a listener this check
                    // is skipped and confirm just closes.
                    if (mMaxLength != -1 && content.length() > mMaxLength) {
                        ToastUtil.showToast(getContext(), "最多输入 " + mMaxLength + " 个字");
                        return;
                    }
                }
                mDialogActionListener.onConfirmed(content);
            }
        }

        // The keyboard is hidden before dismiss, while the window and its focused view are still
        // attached.
        hideKeyboard();
        dismiss();
    }

    public void hideKeyboard() {
        // Nothing to do without a window, or when its soft input state already asks for the
        // keyboard to be hidden.
        if (getWindow() == null || getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            return;
        }

        if (mInputMethodManager == null) {
            // Looked up once and cached for later calls.
            mInputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        }

        // Hiding needs a focused view, because its window token identifies the window whose
        // keyboard is closed; errors are only printed.
        if (mInputMethodManager.isActive() && getCurrentFocus() != null) {
            try {
                mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

}
