/*
 * One-method callback with no arguments and no result.
 */
package com.cysaria.health.common.mvp.model.listener.listener;

public interface OnAutoRefreshListener {
    public void onRefresh();
}
