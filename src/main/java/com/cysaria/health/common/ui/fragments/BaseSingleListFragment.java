/*
 * Shows a paged list in a RecyclerView whose footer also serves as the load-more indicator.
 * Scrolling to the bottom shows a loading footer and asks the subclass for the next page through
 * requestData(int), while the first load and retries ask for page 1 behind the empty view's
 * loading state. Results return through the SingleListView callbacks: updatePageInfo records the
 * page numbers, and updateData, guided by mIsLoadMore, appends to or replaces mData before setting
 * the footer to pull-more or no-more. Subclasses supply the adapter over mData and the fetching.
 */
package com.cysaria.health.common.ui.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qmuiteam.qmui.widget.QMUIEmptyView;
import com.cysaria.health.common.R;
import com.cysaria.health.common.mvp.BasePresenter;
import com.cysaria.health.common.mvp.view.SingleListView;
import com.cysaria.health.common.widget.itemdecoration.NormalDividerDecoration;
import com.cysaria.health.common.widget.refresh.BaseRefreshRecyclerViewAdapter;
import com.cysaria.health.common.widget.refresh.RecyclerViewOnScrollListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:列表Fragment基类
 */
public abstract class BaseSingleListFragment<D, P extends BasePresenter>
    extends BaseFragment<SingleListView, P> implements SingleListView<D> {


    protected BaseRefreshRecyclerViewAdapter<D> mAdapter;
    /**
     * This same list instance is handed to the adapter, so it is changed in place and followed by
     * notifyDataSetChanged instead of being replaced.
     */
    private List<D> mData = new ArrayList<>();
    private QMUIEmptyView mEmptyView;
    private RecyclerView mRecyclerView;

    private int mCurrentPage = 1;
    /**
     * Stays 0 until updatePageInfo, so no scroll-triggered load-more can start before the first
     * page info arrives.
     */
    private int mTotalPage;

    /**
     * Records whether the pending request is a load-more; updateData reads it to decide between
     * appending and replacing.
     */
    private boolean mIsLoadMore;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_single_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initView(view);
        initEvent(view);

        requestData(false);
    }

    private void initView(View view) {
        mEmptyView = view.findViewById(R.id.emptyView);
        // Posted so that the ViewPager has been measured; the empty view is stretched only when
        // the fragment sits directly in a ViewPager.
        mEmptyView.post(new Runnable() {
            @Override
            public void run() {
                if (null != getView() && null != getView().getParent()
                    && getView().getParent() instanceof ViewPager) {
                    int h = ((ViewPager) getView().getParent()).getMeasuredHeight();
                    mEmptyView.setMinimumHeight(h);
                }
            }
        });

        mRecyclerView = view.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mRecyclerView.addItemDecoration(new NormalDividerDecoration(getContext()));
        mAdapter = initAdapter(mData);
        mRecyclerView.setAdapter(mAdapter);

    }

    private void initEvent(View view) {

        mRecyclerView.addOnScrollListener(new RecyclerViewOnScrollListener() {
            @Override
            public void onScrollToBottom() {
                if (mCurrentPage < 1) {
                    return;
                }

                // The loading footer also acts as an in-flight guard: while it is shown, further
                // bottom scrolls do not request again. The scroll brings the footer into view.
                if (!mAdapter.isShowLoadingFooter()
                    && mCurrentPage < mTotalPage) { // 判断加载中
                    mAdapter.showLoadingFooter();
                    mRecyclerView.scrollToPosition(mAdapter.getItemCount() - 1);
                    requestData(true);
                }
            }
        });
    }


    private void requestData(boolean isLoadMore) {
        mIsLoadMore = isLoadMore;

        // Example: with mCurrentPage 2, a load-more asks for page 3 and leaves mCurrentPage
        // unchanged until updatePageInfo; a fresh load resets it to 1 and shows the loading view.
        int page = 1;
        if (isLoadMore) {
            page = mCurrentPage + 1;
            // New rows animate in only for appended pages.
            setupAdapterAnimation(true);
        } else {
            mCurrentPage = 1;
            setupAdapterAnimation(false);
            showLoading();
        }
        requestData(page);
    }

    /**
     * 获取数据
     *
     * @param page 页
     */
    protected abstract void requestData(int page);

    private void setupAdapterAnimation(boolean isNeedAppearAnimation) {
        // Does nothing if the adapter has not been created yet.
        if (null != mAdapter) {
            mAdapter.setNeedAppearAnimation(isNeedAppearAnimation);
        }
    }

    @NonNull
    protected abstract BaseRefreshRecyclerViewAdapter<D> initAdapter(List<D> data);

    /**
     * 显示加载中
     */
    @SuppressWarnings("WeakerAccess")
    @Override
    public void showLoading() {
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
        // Any failure, including one during a load-more, hides the whole list and offers a retry
        // that reloads page 1.
        mRecyclerView.setVisibility(View.INVISIBLE);
        mEmptyView.show(false, R.drawable.ic_network_error_common, "加载数据失败", null, "点击重试",
            v -> requestData(false));
    }

    @Override
    public void onLoadDataEmpty() {
        mRecyclerView.setVisibility(View.INVISIBLE);
        mEmptyView.show(false,R.drawable.ic_empty_common,  "暂时没有数据", "刷新重试吧", "点击重试",
            v -> requestData(false));
    }

    @Override
    public void updatePageInfo(int currentPage, int pageCount) {
        // These values gate the scroll-triggered load-more and choose the footer in updateData.
        mCurrentPage = currentPage;
        mTotalPage = pageCount;
    }

    @Override
    public void updateTotalItemCount(int totalCount) {

    }

    @Override
    public void updateData(List<D> data) {
        // Load-more results are appended; a null one leaves the rows as they are. A fresh load
        // clears the list first; a null first page shows the error view with retry, an empty one
        // the empty view.
        if (mIsLoadMore) {
            if (null != data) mData.addAll(data);
        } else {
            mData.clear();
            if (null == data) {
                onLoadDataFault(new Throwable());
            } else if (data.size() == 0) {
                onLoadDataEmpty();
            } else {
                mData.addAll(data);
                mEmptyView.hide();
                mRecyclerView.setVisibility(View.VISIBLE);
            }
        }
        // Example: page 2 of 3 gives the pull-more footer, and page 3 of 3 the no-more footer;
        // this also runs after the fault and empty paths.
        if (mCurrentPage < mTotalPage) {
            mAdapter.showPullToLoadMoreFooter();
        } else {
            mAdapter.showNoMoreDataFooter();
        }
        // A full refresh is needed because mData was changed in place, possibly cleared and
        // refilled.
        mAdapter.notifyDataSetChanged();
    }
}
