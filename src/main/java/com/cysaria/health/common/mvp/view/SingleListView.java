package com.cysaria.health.common.mvp.view;

import com.cysaria.health.common.mvp.BaseView;

import java.util.List;

/**
 * 展示单一列表View
 */
public interface SingleListView<D> extends BaseView, UpdatePageInfoView {

    /**
     * 更新列表数据
     */
    void updateData(List<D> datas);

    /**
     * 更新列表Total数据数
     */
    void updateTotalItemCount(int count);

    /**
     * 加载数据异常时调用
     */
    void onLoadDataFault(Throwable throwable);

    /**
     * 加载数据为空时调用
     */
    void onLoadDataEmpty();
}
