package com.cysaria.health.common.mvp.view;

/**
 * 刷新加载命令view
 */
public interface RefreshListStatusView {

    /**
     * 加载更多中。。。 （非第一页时）
     */
    void showLoadingMore();

    /**
     * 显示有更多数据
     */
    void showPullToLoadMoreStatus();

    /**
     * 显示没有更多数据
     */
    void showHasNoMoreDataStatus();

    /**
     * 显示或隐藏刷新状态
     */
    void showRefreshing(boolean flag);
}
