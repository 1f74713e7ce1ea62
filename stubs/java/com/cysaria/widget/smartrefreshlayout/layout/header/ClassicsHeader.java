/*
 * Stand-in for the pull-to-refresh library com.cysaria.widget.smartrefreshlayout (a fork of
 * SmartRefreshLayout, not served by any registry). Own code written from the callers (App,
 * BaseRefreshAndLoadMoreListFragment, BaseRefreshAndLoadMoreListActivity).
 * The classic header: a spinner and a line of text that follows the pull and refresh states.
 */
package com.cysaria.widget.smartrefreshlayout.layout.header;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cysaria.widget.smartrefreshlayout.layout.api.RefreshHeader;
import com.cysaria.widget.smartrefreshlayout.layout.api.RefreshLayout;
import com.cysaria.widget.smartrefreshlayout.layout.constant.RefreshState;

/**
 * Sets the label and spinner on each new state, and leaves both as they are for the footer states
 * PullUpToLoad, ReleaseToLoad and Loading. onFinish hides the spinner and shows the completion
 * label whatever success says, so a failed refresh ends looking the same as a successful one.
 */
public class ClassicsHeader extends LinearLayout implements RefreshHeader {

    private final ProgressBar mProgressView;
    private final TextView mTitleText;

    public ClassicsHeader(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setMinimumHeight((int) (60 * density));

        mProgressView = new ProgressBar(context);
        int size = (int) (20 * density);
        LayoutParams progressParams = new LayoutParams(size, size);
        progressParams.rightMargin = (int) (10 * density);
        addView(mProgressView, progressParams);
        mProgressView.setVisibility(GONE);

        mTitleText = new TextView(context);
        mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mTitleText.setTextColor(Color.parseColor("#666666"));
        addView(mTitleText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mTitleText.setText("下拉可以刷新");
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
        switch (newState) {
            case None:
            case PullDownToRefresh:
                mTitleText.setText("下拉可以刷新");
                mProgressView.setVisibility(GONE);
                break;
            case ReleaseToRefresh:
                mTitleText.setText("释放立即刷新");
                mProgressView.setVisibility(GONE);
                break;
            case Refreshing:
                mTitleText.setText("正在刷新...");
                mProgressView.setVisibility(VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onFinish(RefreshLayout refreshLayout, boolean success) {
        mProgressView.setVisibility(GONE);
        mTitleText.setText("刷新完成");
    }
}
