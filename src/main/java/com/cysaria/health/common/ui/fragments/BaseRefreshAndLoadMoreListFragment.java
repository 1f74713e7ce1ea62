/*
 * Drives a paged list with pull-to-refresh and load-more: once the view exists it builds the
 * views, attaches the refresh listener and asks the presenter for page 1 with the stored parameter
 * map. The presenter answers through the SingleListView callbacks. updatePageInfo records the
 * current and total page numbers. updateData either replaces the rows or appends them, and the
 * fault and empty callbacks choose between a toast (during a load-more) and the full-area empty
 * view. mCurrentPage is shared state: onLoadMore raises it before requesting and the fault path
 * lowers it again. Subclasses supply the model class and the adapter.
 */
package com.cysaria.health.common.ui.fragments;

import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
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
import com.cysaria.health.common.widget.itemdecoration.NormalDividerDecoration;
import com.cysaria.widget.smartrefreshlayout.layout.SmartRefreshLayout;
import com.cysaria.widget.smartrefreshlayout.layout.api.RefreshLayout;
import com.cysaria.widget.smartrefreshlayout.layout.constant.RefreshState;
import com.cysaria.widget.smartrefreshlayout.layout.listener.OnRefreshLoadMoreListener;

import java.util.List;
import java.util.Map;

/**
 * Description:列表Fragment基类
 */
public abstract class BaseRefreshAndLoadMoreListFragment<D, VH extends BaseViewHolder<D>, M extends SingleListModel<D>>
    extends BaseFragment<SingleListView, SingleListPresenter<D, M>> implements SingleListView<D> {


    
    protected ViewGroup mRootLayout;
    protected QMUIEmptyView mEmptyView;
    protected SmartRefreshLayout mSmartRefreshLayout;
    protected LinearLayoutManager mRecyclerViewLayoutManager;
    protected BaseNormalListAdapter<D, VH> mAdapter;
    /**
     * Stays null until initData(Map) stores a map; getDefaultParameter returns it, so a refresh or
     * retry sends the last map again.
     */
    protected Map<String, Object> mParameter = null;
    /**
     * Page number starting at 1; onLoadMore pre-increments it before the reply arrives and
     * updatePageInfo then overwrites it with the presenter's value.
     */
    private int mCurrentPage;
    /**
     * Stays 0 until the first updatePageInfo call.
     */
    private int mTotalPageCount;

    protected abstract Class<M> getModelClass();

    @Override
    protected SingleListPresenter<D, M> initPresenter() {
        // The presenter is built from getModelClass(), so a subclass chooses its data source only
        // through that class.
        return new SingleListPresenter<>(getModelClass());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_refresh_and_loadmore_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initView must come first, because initEvent attaches to mSmartRefreshLayout and
        // initData's showLoading uses both mSmartRefreshLayout and mEmptyView.
        initView(view);
        initEvent(view);

        initData();
    }

    private void initView(View view) {
        mRootLayout = view.findViewById(R.id.root_layout);
        mEmptyView = view.findViewById(R.id.emptyView);
        // Posted so that measured heights exist after layout; the empty view is stretched to the
        // ViewPager's height, or else to its scroll parent's height, so the state view fills the
        // visible area.
        mEmptyView.post(new Runnable() {
            @Override
            public void run() {
                if (null != getView() && null != getView().getParent()
                    && getView().getParent() instanceof ViewPager) {
                    int h = ((ViewPager) getView().getParent()).getMeasuredHeight();
                    mEmptyView.setMinimumHeight(h);
                } else {
                    // The cast expects the empty view's direct parent to be a NestedScrollView
                    // whenever the fragment is not hosted in a ViewPager.
                    NestedScrollView scrollView = (NestedScrollView) mEmptyView.getParent();
                    int h = scrollView.getMeasuredHeight();
                    mEmptyView.setMinimumHeight(h);
                }
            }
        });
        mSmartRefreshLayout = view.findViewById(R.id.smart_refresh_layout);
        if (!enableRefresh()) {
            mSmartRefreshLayout.setEnableRefresh(false);
        }


        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        mRecyclerViewLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mRecyclerViewLayoutManager);
        // A subclass returns null here to get no divider.
        RecyclerView.ItemDecoration recyclerViewItemDecoration = getRecyclerViewItemDecoration();
        if (null != recyclerViewItemDecoration) {
            recyclerView.addItemDecoration(recyclerViewItemDecoration);
        }

        mAdapter = initAdapter();
        recyclerView.setAdapter(mAdapter);

    }

    private void initEvent(View view) {
        mSmartRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                initData();
            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Example: on page 2 of 5 this asks for page 3 and sets mCurrentPage to 3 first;
                // on page 5 of 5 it only marks the list as having no more data and ends the
                // load-more.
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

    public void initData(Map<String, Object> parameter) {
        // Resets to page 1 and hides the list behind the loading view; the map is kept so later
        // load-more pages use the same parameters.
        mCurrentPage = 1;
        showLoading();
        mParameter = parameter;
        mPresenter.requestData(mCurrentPage, mParameter);
    }

    protected Map<String, Object> getDefaultParameter() {
        return mParameter;
    }

    /**
     * 显示加载中
     */
    @SuppressWarnings("WeakerAccess")
    @Override
    public void showLoading() {
        // INVISIBLE rather than GONE, so the refresh layout keeps its space while the empty view
        // shows loading.
        mSmartRefreshLayout.setVisibility(View.INVISIBLE);
        mEmptyView.show(true);
        
    }

    /**
     * 隐藏加载中
     */
    @SuppressWarnings("WeakerAccess")
    @Override
    public void hideLoading() {
        mEmptyView.hide();
    }

    @Override
    public void onLoadDataFault(Throwable throwable) {
        if (null != throwable) {
            throwable.printStackTrace();
        }
        // A Loading state means the failure came from a load-more, so the rows already shown stay,
        // only a toast appears and the page onLoadMore advanced to is stepped back, to be asked
        // for again. Otherwise the whole list is replaced by the error view with a retry action.
        if (mSmartRefreshLayout.getState() == RefreshState.Loading) {
            mCurrentPage--;
            ToastUtil.showToast("加载数据失败");
            mSmartRefreshLayout.finishLoadMore();
        } else {
            mSmartRefreshLayout.finishRefresh();
            mSmartRefreshLayout.setVisibility(View.INVISIBLE);
            mEmptyView.show(false, "加载数据失败", null, "点击重试", v -> initData());
        }
    }

    @Override
    public void onLoadDataEmpty() {
        // A Loading state means a load-more returned nothing, so the rows stay and only a toast
        // appears; unlike the fault path, mCurrentPage is not stepped back. Otherwise the empty
        // view is shown, with the refresh button text present only when isNeedRefreshData() is
        // true.
        if (mSmartRefreshLayout.getState() == RefreshState.Loading) {
            ToastUtil.showToast(getEmptyTipMessage());

            mSmartRefreshLayout.finishLoadMore();
        } else {
            mSmartRefreshLayout.finishRefresh();
            mSmartRefreshLayout.setVisibility(View.INVISIBLE);
            mEmptyView.show(false, getEmptyIcon(), getEmptyTipMessage(), null,
                isNeedRefreshData() ? "点击刷新" : null, v -> initData());
        }
    }

    @Override
    public void updatePageInfo(int currentPage, int pageCount) {
        // These values replace the local ones and drive onLoadMore and updateData.
        mCurrentPage = currentPage;
        mTotalPageCount = pageCount;
    }

    @Override
    public void updateTotalItemCount(int totalCount) {
        
    }

    @Override
    public void updateData(List<D> data) {

        // Shown again because showLoading and the fault and empty paths made it invisible.
        if (mSmartRefreshLayout.getVisibility() != View.VISIBLE) {
            mSmartRefreshLayout.setVisibility(View.VISIBLE);
        }

        // Rows are replaced when a refresh is running, the initial loading view is up, or the page
        // is 1; otherwise they are appended. Example: a page-3 reply while the refresh is idle and
        // the loading view is hidden goes to addMore.
        if (mSmartRefreshLayout.getState() == RefreshState.Refreshing
            || mEmptyView.isLoading()
            || mCurrentPage == 1) {
            hideLoading();
            mSmartRefreshLayout.finishRefresh();
            mAdapter.init(data);
        } else {
            mSmartRefreshLayout.finishLoadMore(true);
            mAdapter.addMore(data);
        }
        // Clears any no-more-data flag that onLoadMore set, for example after a refresh reports
        // page 1 of 3; reaching the last page is only marked at the next onLoadMore.
        if (mCurrentPage < mTotalPageCount) {
            mSmartRefreshLayout.setNoMoreData(false);
        }
    }

    @NonNull
    protected abstract BaseNormalListAdapter<D, VH> initAdapter();

    /**
     * Returning false turns off pull-to-refresh only; load-more stays wired.
     */
    protected boolean enableRefresh(){
        return true;
    }
    @DrawableRes
    protected int getEmptyIcon() {
        return R.drawable.ic_empty_common;
    }

    protected String getEmptyTipMessage() {
        return "暂时没有数据";
    }

    /**
     * Decides whether the empty view gets refresh button text.
     */
    protected boolean isNeedRefreshData() {
        return true;
    }

    /**
     * The default is a divider; return null to get none.
     */
    protected RecyclerView.ItemDecoration getRecyclerViewItemDecoration() {
        return new NormalDividerDecoration(getActivity());
    }
}
