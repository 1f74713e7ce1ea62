/*
 * Stand-in for the pull-to-refresh library com.cysaria.widget.smartrefreshlayout (a fork of
 * SmartRefreshLayout, not served by any registry). Own code written from the callers (App,
 * BaseRefreshAndLoadMoreListFragment, BaseRefreshAndLoadMoreListActivity).
 * The classic footer: a spinner and a line of text that follows the pull and load states, or says
 * that there is nothing more to load.
 */
package com.cysaria.widget.smartrefreshlayout.layout.footer;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cysaria.widget.smartrefreshlayout.layout.api.RefreshFooter;
import com.cysaria.widget.smartrefreshlayout.layout.api.RefreshLayout;
import com.cysaria.widget.smartrefreshlayout.layout.constant.RefreshState;

/**
 * Puts a fixed label per load state and shows the spinner only while Loading. Once
 * setNoMoreData(true) is called, every later state change keeps the no-more-data label until
 * setNoMoreData(false) brings back the pull-up label. onFinish hides the spinner whatever success
 * says, and leaves the label alone while the no-more-data flag is set.
 */
public class ClassicsFooter extends LinearLayout implements RefreshFooter {

    private final ProgressBar mProgressView;
    private final TextView mTitleText;
    private boolean mNoMoreData;

    public ClassicsFooter(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setMinimumHeight((int) (50 * density));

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
        mTitleText.setText("上拉加载更多");
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
        if (mNoMoreData) {
            mProgressView.setVisibility(GONE);
            mTitleText.setText("没有更多数据了");
            return;
        }
        switch (newState) {
            case None:
            case PullUpToLoad:
                mTitleText.setText("上拉加载更多");
                mProgressView.setVisibility(GONE);
                break;
            case ReleaseToLoad:
                mTitleText.setText("释放立即加载");
                mProgressView.setVisibility(GONE);
                break;
            case Loading:
                mTitleText.setText("正在加载...");
                mProgressView.setVisibility(VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onFinish(RefreshLayout refreshLayout, boolean success) {
        mProgressView.setVisibility(GONE);
        if (!mNoMoreData) {
            mTitleText.setText("加载完成");
        }
    }

    @Override
    public void setNoMoreData(boolean noMoreData) {
        mNoMoreData = noMoreData;
        if (noMoreData) {
            mProgressView.setVisibility(GONE);
            mTitleText.setText("没有更多数据了");
        } else {
            mTitleText.setText("上拉加载更多");
        }
    }
}
