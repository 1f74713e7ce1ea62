/*
 * Stand-in for the pull-to-refresh library com.cysaria.widget.smartrefreshlayout (a fork of
 * SmartRefreshLayout, not served by any registry). Own code written from the callers (App,
 * BaseRefreshAndLoadMoreListFragment, BaseRefreshAndLoadMoreListActivity).
 * The view shown above the content while it is pulled down and while it refreshes.
 */
package com.cysaria.widget.smartrefreshlayout.layout.api;

import android.view.View;

import com.cysaria.widget.smartrefreshlayout.layout.constant.RefreshState;

public interface RefreshHeader {

    View getView();

    void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState);

    /** Called when the refresh ends, before the header slides back. */
    void onFinish(RefreshLayout refreshLayout, boolean success);
}
