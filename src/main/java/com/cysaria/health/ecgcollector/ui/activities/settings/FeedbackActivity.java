/*
 * Collects a feedback message, a category picked from two mutually exclusive check boxes, and a
 * contact number, then passes all three to the presenter's feedback call. The contact field is
 * prefilled from the current user's stored mobile number. The loading and result methods implement
 * the view interface. A tip dialog, built on first use, is shown during submission. Success shows
 * a toast and leaves the screen, while failure only shows a toast, so the typed text stays for
 * another try.
 */
package com.cysaria.health.ecgcollector.ui.activities.settings;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.cysaria.health.common.ui.activities.BaseActivity;
import com.cysaria.health.common.utils.ToastUtil;
import com.cysaria.health.ecgcollector.R;
import com.cysaria.health.ecgcollector.app.App;
import com.cysaria.health.ecgcollector.mvp.presenter.mine.FeedbackPresenter;
import com.cysaria.health.ecgcollector.mvp.view.mine.FeedbackView;

public class FeedbackActivity extends BaseActivity<FeedbackView, FeedbackPresenter> implements FeedbackView {
    private EditText mEditText;
    private CheckBox mQuestionBtn;
    private CheckBox mSuggestBtn;
    private EditText mMobileNumberEt;
    /**
     * Built on the first showLoading and reused for later submissions; released in onDestroy only
     * if it is still showing.
     */
    private QMUITipDialog mDialog;

    @Override
    protected FeedbackPresenter initPresenter() {
        return new FeedbackPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        initViews();
    }

    private void initViews() {
        mEditText = findViewById(R.id.editText);
        mQuestionBtn = findViewById(R.id.checkBox_question);
        mSuggestBtn = findViewById(R.id.checkBox_suggest);
        mMobileNumberEt = findViewById(R.id.et_mobile_number);
        String mobileNumber = App.getInstance().getCurrentUser().getMobileNumber();
        if (!TextUtils.isEmpty(mobileNumber)) {
            mMobileNumberEt.setText(mobileNumber);
            // Puts the cursor after the prefilled number so typing continues from its end.
            mMobileNumberEt.setSelection(mMobileNumberEt.length());
        }
        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = mEditText.getText().toString().trim();
                // Only the message is required: a message that is blank after trimming is rejected
                // and nothing is sent, while an empty contact number is passed through as it is.
                if (TextUtils.isEmpty(content)) {
                    ToastUtil.showToast("内容不能为空");
                } else {
                    String mobileNumber = mMobileNumberEt.getText().toString().trim();
                    // The category is "问题" only when the question box is checked; any other state,
                    // including neither box checked, sends "建议".
                    mPresenter.feedback(mQuestionBtn.isChecked() ? "问题" : "建议", content, mobileNumber);
                }
            }
        });

        findViewById(R.id.ll_question_checkBox_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two rows behave like a radio group: tapping the row whose box is already
                // checked does nothing, so a box cannot be unchecked by tapping it again.
                if (!mQuestionBtn.isChecked()) {
                    mQuestionBtn.setChecked(true);
                    mSuggestBtn.setChecked(false);
                }
            }
        });
        findViewById(R.id.ll_suggest_checkBox_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mSuggestBtn.isChecked()) {
                    mSuggestBtn.setChecked(true);
                    mQuestionBtn.setChecked(false);
                }
            }
        });
    }

    @Override
    public void showLoading() {
        if (mDialog == null) {
            mDialog = new QMUITipDialog.Builder(this).setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                    .setTipWord("正在提交中...").create(false);
        }
        mDialog.show();
    }

    @Override
    public void hideLoading() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    @Override
    public void onFeedbackSuccess() {
        ToastUtil.showToast("已提交, 我们会尽快响应您的问题");
        // Closes the screen once the submission has succeeded.
        onBackPressed();
    }

    @Override
    public void onFeedbackFailure() {
        ToastUtil.showToast("提交失败, 请稍后重试");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed and dropped only while it is showing; a built but hidden dialog
        // keeps its reference.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog.cancel();
            mDialog = null;
        }
    }
}
