/*
 * Stand-in for the pull-to-refresh library com.cysaria.widget.smartrefreshlayout (a fork of
 * SmartRefreshLayout, not served by any registry). Own code written from the callers (App,
 * BaseRefreshAndLoadMoreListFragment, BaseRefreshAndLoadMoreListActivity).
 * The view shown below the content while it is pulled up and while more is loading.
 */
package com.cysaria.widget.smartrefreshlayout.layout.api;

import android.view.View;

import com.cysaria.widget.smartrefreshlayout.layout.constant.RefreshState;

public interface RefreshFooter {

    View getView();

    void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState);

    /** Called when the load ends, before the footer slides back. */
    void onFinish(RefreshLayout refreshLayout, boolean success);

    void setNoMoreData(boolean noMoreData);
}
