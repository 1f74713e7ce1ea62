/*
 * Calls a presenter makes on its screen for loading and network-error state.
 */
package com.cysaria.health.common.mvp;

public interface BaseView {
    void showLoading();
    void hideLoading();
    void showNetworkError();
}
