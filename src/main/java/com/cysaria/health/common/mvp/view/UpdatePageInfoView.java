package com.cysaria.health.common.mvp.view;

/**
 * 更新分页信息
 */
public interface UpdatePageInfoView {

    /**
     * 更新分页信息
     *
     * @param curPage   当前页
     * @param totalPage 总页数
     */
    void updatePageInfo(int curPage, int totalPage);
}
