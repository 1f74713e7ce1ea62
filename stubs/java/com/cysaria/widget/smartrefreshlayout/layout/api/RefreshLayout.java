/*
 * Stand-in for the pull-to-refresh library com.cysaria.widget.smartrefreshlayout (a fork of
 * SmartRefreshLayout, not served by any registry). Own code written from the callers (App,
 * BaseRefreshAndLoadMoreListFragment, BaseRefreshAndLoadMoreListActivity).
 * What a refresh layout offers to its listener and to the code that drives it.
 */
package com.cysaria.widget.smartrefreshlayout.layout.api;

import com.cysaria.widget.smartrefreshlayout.layout.constant.RefreshState;
import com.cysaria.widget.smartrefreshlayout.layout.listener.OnRefreshLoadMoreListener;

public interface RefreshLayout {

    void setEnableRefresh(boolean enabled);

    void setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener);

    /** Marks that there is nothing more to load: pulling up then only shows so. */
    void setNoMoreData(boolean noMoreData);

    /** Ends a refresh; the header slides back. */
    void finishRefresh();

    /** Ends a load-more successfully; the footer slides back. */
    void finishLoadMore();

    void finishLoadMore(boolean success);

    RefreshState getState();
}
