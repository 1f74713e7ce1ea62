/*
 * Lets the user edit a piece of text on a screen set up from intent extras, then either hands the
 * text to a presenter or returns it to the caller. onCreate reads the model class before
 * super.onCreate, then runs initView, initListener and initData in that order, because the later
 * two use the views found in initView. The title bar's right button saves: with no model class it
 * puts the trimmed text under EXTRA_CONTENT_TEXT in a RESULT_OK result and leaves. When
 * EXTRA_INTERCEPT_BACK is true, the back key and the title bar's left button compare the trimmed
 * text with the starting text and ask before discarding changes.
 */
package com.cysaria.health.common.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.cysaria.health.common.R;
import com.cysaria.health.common.mvp.BaseView;
import com.cysaria.health.common.mvp.model.NormalTextEditModel;
import com.cysaria.health.common.mvp.presenter.NormalTextEditPresenter;
import com.cysaria.health.common.utils.OptUtil;
import com.cysaria.health.common.widget.bar.NormalTitleBar;

/**
 * 通用的文本编辑页面Activity
 *
 */
public class NormalTextEditActivity<M extends NormalTextEditModel> extends BaseActivity<BaseView, NormalTextEditPresenter<M>> implements BaseView {

    /**
     * 标题栏的标题
     */
    public static final String EXTRA_TITLE_TEXT = "title_text";
    /**
     * 默认提示的文字
     */
    public static final String EXTRA_HINT_TEXT = "hint_text";
    /**
     * 点击返回按钮时是否拦截
     */
    public static final String EXTRA_INTERCEPT_BACK = "intercept_back";
    /**
     * 此EditText文字之前的内容
     */
    public static final String EXTRA_CONTENT_TEXT = "content_text";
    /**
     * Model类
     */
    public static final String EXTRA_MODEL_CLASS = "model_class";

    private NormalTitleBar mTitleBar; //标题栏
    private EditText mEditText;
    private QMUITipDialog mQmuiTipDialog;
    private boolean mIsInterceptBack; //是否拦截返回按钮
    private String mPreContentText;
    /**
     * Null when the EXTRA_MODEL_CLASS extra is absent, and that null selects the return-as-result
     * path in the save listener.
     */
    private Class<M> mModelClass;

    @Override
    protected NormalTextEditPresenter<M> initPresenter() {
        // Uses mModelClass, which onCreate assigns before calling super.onCreate.
        return new NormalTextEditPresenter<>(mModelClass);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Unchecked cast of the serialized Class extra, done before super.onCreate so the field is
        // already set while the base class's onCreate runs.
        mModelClass = (Class<M>) getIntent().getSerializableExtra(EXTRA_MODEL_CLASS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_normal_text_edit);

        initView();
        initListener();
        initData();
    }

    public void initView() {
        mTitleBar = (NormalTitleBar) findViewById(R.id.titleBar);
        mTitleBar.getRightTv().setTextColor(getResources().getColor(R.color.orange_main));
        mEditText = (EditText) findViewById(R.id.editText);
    }

    public void initListener() {
        mTitleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so surrounding spaces are neither saved nor returned, and an entry of
                // only spaces becomes an empty string.
                String content = mEditText.getText().toString().trim();
                //如果传过来的Model类为空,向ACTIVITY返回文本,否则通过Presenter保存内容
                if (mModelClass != null) {
                    mPresenter.saveContent(content);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra(EXTRA_CONTENT_TEXT, content);
                    setResult(RESULT_OK, intent);
                    // Goes straight to the superclass back handling and skips this class's
                    // onBackPressed, which with interception on would otherwise warn about the
                    // text just returned.
                    NormalTextEditActivity.super.onBackPressed();
                }
            }
        });
    }

    public void initData() {
        String titleText = getIntent().getStringExtra(EXTRA_TITLE_TEXT);
        String hintText = getIntent().getStringExtra(EXTRA_HINT_TEXT);
        // Defaults to false, so without the extra the title-bar listener below is not installed
        // and onBackPressed always leaves directly.
        mIsInterceptBack = getIntent().getBooleanExtra(EXTRA_INTERCEPT_BACK, false);
        mPreContentText = getIntent().getStringExtra(EXTRA_CONTENT_TEXT);

        //设置标题栏的标题和hint的文字
        mTitleBar.setTitle(titleText);
        mEditText.setHint(hintText);

        //设置内容
        mEditText.setText(OptUtil.optString(mPreContentText));
        // Puts the cursor after the last character of the same value given to setText.
        mEditText.setSelection(OptUtil.optString(mPreContentText).length());

        // The left button follows the same rule as onBackPressed: cleared text or text equal to
        // the starting value leaves, anything else warns. It calls the overridden onBackPressed,
        // which repeats the check before leaving.
        if (mIsInterceptBack) {
            mTitleBar.setLeftLayoutClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String currentContentText = mEditText.getText().toString().trim();
                    if (!TextUtils.isEmpty(currentContentText)) {
                        if (!TextUtils.isEmpty(mPreContentText) && mPreContentText.equals(currentContentText)) {
                            onBackPressed();
                        } else {
                            showBackPressWarning();
                        }
                    } else {
                        onBackPressed();
                    }
                }
            });
        }
    }

    @Override
    public void showLoading() {
        // Built on first use and then reused; hideLoading only hides it, and onDestroy releases
        // it.
        if (mQmuiTipDialog == null) {
            QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this);
            builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING);
            builder.setTipWord("保存中...");
            mQmuiTipDialog = builder.create();
        }
        mQmuiTipDialog.show();
    }

    @Override
    public void hideLoading() {
        if (mQmuiTipDialog != null) {
            mQmuiTipDialog.hide();
        }
    }

    /**
     * Cancel only closes the dialog and keeps the editor open. The negative action leaves through
     * super.onBackPressed, so this class's check does not open the dialog again.
     */
    private void showBackPressWarning() {
        new QMUIDialog.MessageDialogBuilder(this)
                .setTitle("提醒")
                .setMessage("内容没有保存,直接返回会丢失已编辑的内容,确实要返回吗?")
                .addAction("取消", new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        dialog.dismiss();
                    }
                })
                .addAction(0, "返回上一级", QMUIDialogAction.ACTION_PROP_NEGATIVE, new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        dialog.dismiss();
                        NormalTextEditActivity.super.onBackPressed();
                    }
                })
                .create()
                .show();
    }

    @Override
    public void onBackPressed() {
        String currentContentText = mEditText.getText().toString().trim();

        // Example: starting text "abc" and current "abc " trims to "abc" and leaves at once. No
        // starting text and current "x" shows the warning. A cleared field leaves without a
        // warning even when starting text existed.
        if (mIsInterceptBack && !TextUtils.isEmpty(currentContentText)) {
            if (!TextUtils.isEmpty(mPreContentText) && mPreContentText.equals(currentContentText)) {
                super.onBackPressed();
            } else {
                showBackPressWarning();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Released after super.onDestroy and set to null, so a later showLoading would build a new
        // dialog.
        if (mQmuiTipDialog != null) {
            mQmuiTipDialog.hide();
            mQmuiTipDialog.cancel();
            mQmuiTipDialog = null;
        }
    }
}
