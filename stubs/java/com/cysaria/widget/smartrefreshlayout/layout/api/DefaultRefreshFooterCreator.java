/*
 * Stand-in for the pull-to-refresh library com.cysaria.widget.smartrefreshlayout (a fork of
 * SmartRefreshLayout, not served by any registry). Own code written from the callers (App,
 * BaseRefreshAndLoadMoreListFragment, BaseRefreshAndLoadMoreListActivity).
 * Makes the footer of every SmartRefreshLayout (SmartRefreshLayout.setDefaultRefreshFooterCreator).
 */
package com.cysaria.widget.smartrefreshlayout.layout.api;

import android.content.Context;

public interface DefaultRefreshFooterCreator {

    RefreshFooter createRefreshFooter(Context context, RefreshLayout layout);
}
