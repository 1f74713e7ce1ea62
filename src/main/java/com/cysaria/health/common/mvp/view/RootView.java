package com.cysaria.health.common.mvp.view;

/**
 * 应用登录权限View
 */
public interface RootView {
    /**
     * 被强制下线
     */
    void onLogoutByKicked();
}
