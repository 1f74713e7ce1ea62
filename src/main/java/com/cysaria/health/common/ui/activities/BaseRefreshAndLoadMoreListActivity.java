/*
 * Base screen for a paged list: subclasses supply the title bar, adapter and model class, and the
 * presenter fetches pages and reports back through the SingleListView callbacks. initData restarts
 * at page 1, and pull-up load-more asks for the next page while mCurrentPage is below
 * mTotalPageCount. The refresh layout's state tells the callbacks apart: Refreshing or page 1
 * means replace the list, Loading means a load-more result to append or roll back. The empty view
 * stands in for the list while the first page loads, fails or comes back empty.
 */
package com.cysaria.health.common.ui.activities;

import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.qmuiteam.qmui.widget.QMUIEmptyView;
import com.cysaria.health.common.R;
import com.cysaria.health.common.adapter.BaseNormalListAdapter;
import com.cysaria.health.common.adapter.BaseViewHolder;
import com.cysaria.health.common.mvp.model.SingleListModel;
import com.cysaria.health.common.mvp.presenter.SingleListPresenter;
import com.cysaria.health.common.mvp.view.SingleListView;
import com.cysaria.health.common.utils.ToastUtil;
import com.cysaria.health.common.widget.bar.NormalTitleBar;
import com.cysaria.health.common.widget.itemdecoration.NormalDividerDecoration;
import com.cysaria.widget.smartrefreshlayout.layout.SmartRefreshLayout;
import com.cysaria.widget.smartrefreshlayout.layout.api.RefreshLayout;
import com.cysaria.widget.smartrefreshlayout.layout.constant.RefreshState;
import com.cysaria.widget.smartrefreshlayout.layout.listener.OnRefreshLoadMoreListener;

import java.util.List;
import java.util.Map;

/**
 * 列表显示数据基类
 * <p>
 * D model类 VH ViewHolder类 M 为Model数据获取类
 */
public abstract class BaseRefreshAndLoadMoreListActivity<D, VH extends BaseViewHolder<D>, M extends SingleListModel<D>>
        extends BaseActivity<SingleListView, SingleListPresenter<D, M>> implements SingleListView<D> {

    /**
     * Starts as null and getDefaultParameter returns it, so unless a subclass overrides that hook
     * the first request and any retry get null or the last parameters used.
     */
    protected Map<String, Object> mParameter = null;

    protected SmartRefreshLayout mSmartRefreshLayout; // 加载数据布局
    protected LinearLayoutManager mRecyclerViewLayoutManager;
    protected QMUIEmptyView mEmptyView; // Loading View

    protected ViewGroup mRootLayout;
    protected BaseNormalListAdapter<D, VH> mAdapter;
    /**
     * 1-based page number: reset by initData, raised before a load-more request, lowered again if
     * it fails, and overwritten by updatePageInfo.
     */
    private int mCurrentPage;
    /**
     * Set only by updatePageInfo, so it is 0 until the presenter reports it and load-more requests
     * nothing before then.
     */
    private int mTotalPageCount;

    @Override
    protected SingleListPresenter<D, M> initPresenter() {
        return new SingleListPresenter<>(getModelClass());
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must exist before initEvent adds listeners and before initData calls showLoading.
        setContentView(R.layout.activity_refresh_and_loadmore_list);

        initView();
        initEvent();
        initData();
    }

    /**
     * 初始化View
     */
    private void initView() {
        // 初始化标题栏
        setupTitleBar((NormalTitleBar) findViewById(R.id.titleBar));

        mRootLayout = (ViewGroup) findViewById(R.id.root_layout);
        mEmptyView = (QMUIEmptyView) findViewById(R.id.emptyView);
        // 兼容 xml中布局
        mEmptyView.post(new Runnable() {
            @Override
            public void run() {
                if (mEmptyView.getParent() != null && mEmptyView.getParent() instanceof NestedScrollView) {

                    NestedScrollView scrollView = (NestedScrollView) mEmptyView.getParent();
                    mEmptyView.setMinimumHeight(scrollView.getMeasuredHeight());
                }
            }
        });
        // 添加刷新容器
        mSmartRefreshLayout = (SmartRefreshLayout) findViewById(R.id.smart_refresh_layout);
        // Turns off pull-to-refresh only; load-more stays active.
        if (!enableRefresh()) {
            mSmartRefreshLayout.setEnableRefresh(false);
        }
        // 利用RecyclerView加载结果
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // 默认RecyclerView线性布局管理器
        mRecyclerViewLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mRecyclerViewLayoutManager);

        // A subclass can return null to have no divider.
        RecyclerView.ItemDecoration itemDecoration = getRecyclerViewItemDecoration();

        if (itemDecoration != null) {
            recyclerView.addItemDecoration(itemDecoration);
        }

        mAdapter = initAdapter();
        recyclerView.setAdapter(mAdapter);
    }

    /**
     * 初始化事件
     */
    private void initEvent() {
        mSmartRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Pull-to-refresh restarts from page 1 with getDefaultParameter(), which by
                // default is the last parameters used.
                initData();
            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Example: page 2 of 5 requests page 3; page 5 of 5 marks the list as having no
                // more data and ends the load-more animation.
                if (mCurrentPage < mTotalPageCount) {
                    mPresenter.requestData(++mCurrentPage, mParameter);
                } else if (mCurrentPage == mTotalPageCount) {
                    mSmartRefreshLayout.setNoMoreData(true);
                    mSmartRefreshLayout.finishLoadMore();
                }
            }
        });
    }

    private void initData() {
        initData(getDefaultParameter());
    }

    /**
     * 开始加载数据
     */
    public void initData(Map<String, Object> parameter) {
        // Page 1 makes updateData replace the adapter contents instead of appending.
        mCurrentPage = 1;
        showLoading();
        mParameter = parameter;
        // Both the page number and the parameters are kept, so later load-more requests reuse
        // these parameters.
        mPresenter.requestData(mCurrentPage, mParameter);
    }


    /**
     * 获取默认参数
     */
    protected Map<String, Object> getDefaultParameter() {
        return mParameter;
    }

    @Override
    public void showLoading() {
        // 非列表刷新情况下才显示mEmptyView
        if (mSmartRefreshLayout.getState() != RefreshState.Refreshing) {
            // The list is hidden while the empty view shows its loading spinner; updateData makes
            // it visible again.
            mSmartRefreshLayout.setVisibility(View.INVISIBLE);
            mEmptyView.show(true);
        }
    }


    @Override
    public void hideLoading() {
        // Only the empty view is hidden; the list's visibility is left to updateData.
        mEmptyView.hide();
    }

    @Override
    public void onLoadDataFault(Throwable throwable) {
        if (throwable != null) {
            throwable.printStackTrace();
        }
        // Loading here means the failed request was a load-more, so the shown rows are kept.
        if (mSmartRefreshLayout.getState() == RefreshState.Loading) {
            // 列表加载更多
            // onLoadMore advanced the page before the request; the failed page is asked for again.
            mCurrentPage--;
            ToastUtil.showToast("加载数据失败");
            mSmartRefreshLayout.finishLoadMore();
        } else {
            // A failed first page or refresh stops the refresh animation and replaces the list
            // with an error view whose retry starts again from page 1.
            mSmartRefreshLayout.finishRefresh();
            mSmartRefreshLayout.setVisibility(View.INVISIBLE);
            mEmptyView.show(false, R.drawable.ic_network_error_common, "加载数据失败", null,
                    "点击重试",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            initData();
                        }
                    });
        }
    }

    @Override
    public void onLoadDataEmpty() {
        // An empty load-more result keeps the current rows and only shows the tip.
        if (mSmartRefreshLayout.getState() == RefreshState.Loading) {
            // 列表加载更多
            ToastUtil.showToast(getEmptyTipMessage());
            mSmartRefreshLayout.finishLoadMore();
        } else {
            // An empty first page or refresh replaces the list with the empty view, whose button
            // reloads from page 1.
            mSmartRefreshLayout.finishRefresh();
            mSmartRefreshLayout.setVisibility(View.INVISIBLE);
            mEmptyView.show(false, getEmptyIcon(), getEmptyTipMessage(), null,
                    "点击刷新",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            initData();
                        }
                    });
        }
    }

    @Override
    public void updatePageInfo(int currentPage, int totalPageCount) {
        // Values reported by the presenter overwrite the local counters, so they decide what
        // onLoadMore does next.
        this.mCurrentPage = currentPage;
        this.mTotalPageCount = totalPageCount;
    }

    @Override
    public void updateTotalItemCount(int count) {

    }

    @Override
    public void updateData(List<D> datas) {
        // showLoading and the error and empty states hide the list, so data arriving must make it
        // visible again.
        if (mSmartRefreshLayout.getVisibility() != View.VISIBLE) {
            mSmartRefreshLayout.setVisibility(View.VISIBLE);
        }

        // Example: initData sets page 1 and the rows replace the list; after onLoadMore moves to
        // page 2 in the Loading state with no spinner, the rows are appended.
        if (mSmartRefreshLayout.getState() == RefreshState.Refreshing ||
                mEmptyView.isLoading() ||
                mCurrentPage == 1) {
            hideLoading();
            mSmartRefreshLayout.finishRefresh();
            mAdapter.init(datas);
        } else if (mSmartRefreshLayout.getState() != RefreshState.Refreshing) {
            mSmartRefreshLayout.finishLoadMore(true);
            mAdapter.addMore(datas);
        }
        // Turns load-more back on after an earlier setNoMoreData(true) once more pages are known
        // to exist.
        if (mCurrentPage < mTotalPageCount) {
            mSmartRefreshLayout.setNoMoreData(false);
        }
    }

    /**
     * 初始化标题
     */
    protected abstract void setupTitleBar(NormalTitleBar titleBar);

    /**
     * 初始化 Adapter
     */
    @NonNull
    protected abstract BaseNormalListAdapter<D, VH> initAdapter();

    /**
     * 是否启用刷新功能
     */
    protected boolean enableRefresh() {
        // Subclasses return false to turn off pull-to-refresh.
        return true;
    }

    /**
     * 请求model class的class
     */
    protected abstract Class<M> getModelClass();

    @DrawableRes
    protected int getEmptyIcon() {
        // Icon for the empty state; subclasses can override it.
        return R.drawable.ic_empty_common;
    }

    protected String getEmptyTipMessage() {
        // Text shown both in the empty view and as the toast when a load-more returns nothing.
        return "暂时没有数据";
    }

    /**
     * 获取默认的ItemDecoration
     */
    protected RecyclerView.ItemDecoration getRecyclerViewItemDecoration() {
        // Default divider; return null from an override to have none.
        return new NormalDividerDecoration(this);
    }
}
