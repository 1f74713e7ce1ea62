/*
 * Calls onScrollToBottom after a downward scroll step once the list can no longer scroll further
 * down; subclasses supply the callback.
 */
package com.cysaria.health.common.widget.refresh;

import android.support.v7.widget.RecyclerView;

/**
 * RecyclerView 滚动到底部的监听(向下滚动且不能再向下滚动时回调)
 */
public abstract class RecyclerViewOnScrollListener extends RecyclerView.OnScrollListener {

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // dy > 0 skips upward scrolls and calls with no vertical movement.
        if (dy > 0 && !recyclerView.canScrollVertically(1)) {
            onScrollToBottom();
        }
    }

    /**
     * 已滚动到底部
     */
    public abstract void onScrollToBottom();
}
