/*
 * Backs a RecyclerView list of data rows followed by at most one footer row. Three flags record
 * the footer kind (pull to load more, loading, or no more data), and the show and hide methods
 * always set all three together. getFooterCount turns those flags into 0 or 1, and getItemCount,
 * isFooterPosition and the change notices all count the footer as the last row after the data. The
 * footer is stretched across every column in grid and staggered grid layouts. Rows can also get a
 * one-time appear animation as they first scroll into view.
 */
package com.cysaria.health.common.widget.refresh;

import android.content.Context;
import android.support.annotation.AnimRes;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.util.List;

public class BaseRefreshRecyclerViewAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * 0：正常显示布局，普通Item布局
     * 44：上拉加载更多
     * 45: 底部正在加载更多布局
     * 46: 底部没有更多数据布局
     */
    protected static final int TYPE_NORMAL_ITEM = 0;
    /**
     * Footer types start at 44, so onBindViewHolder treats any view type of 44 or more as a footer
     * row.
     */
    protected static final int TYPE_FOOTER_PULL_TO_LOAD_MORE = 44;
    protected static final int TYPE_FOOTER_LOADING = 45;
    protected static final int TYPE_FOOTER_NO_MORE_DATA = 46;

    protected boolean mIsShowLoadingFooter;
    protected boolean mIsShowNoMoreDataFooter;
    protected boolean mIsShowPullToLoadMoreFooter;
    /**
     * Set by showLoadingFooter and cleared by showNoMoreDataFooter, so the no-more-data footer
     * shows only if a loading footer was shown after the last no-more-data footer.
     */
    protected boolean mIsLoaded;

    private boolean mIsNeedAppearAnimation;

    protected List<T> mDataList;

    /**
     * The context is not kept; only the list is stored, and the add and delete methods edit that
     * same list in place.
     */
    public BaseRefreshRecyclerViewAdapter(Context context, List<T> dataList) {
        mDataList = dataList;
    }

    public BaseRefreshRecyclerViewAdapter(List<T> dataList) {
        mDataList = dataList;
    }

    /**
     * Highest position animated so far; -1 means none, so position 0 is the first row that can
     * animate.
     */
    private int mLastPosition = -1;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();

        // A staggered grid has no span lookup, so a footer row is widened by marking its own
        // layout params as full span.
        if (getItemViewType(position) >= TYPE_FOOTER_PULL_TO_LOAD_MORE) {
            if (layoutParams != null && layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
                StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
                lp.setFullSpan(true);
            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The span lookup is installed only if a GridLayoutManager is already on the RecyclerView
        // when the adapter is attached.
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            // This replaces any span lookup already set on the grid. The footer row takes all
            // columns and every other row takes one.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return isFooterPosition(position) ? gridLayoutManager.getSpanCount() : 1;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives 0 rows even when a footer flag is set. Example: 10 items with the
        // loading footer on give 11 rows, and the footer is at position 10.
        return mDataList == null ? 0 : mDataList.size() + getFooterCount();
    }

    public int getFooterCount() {
        // Any mix of the three flags still gives a single footer row, never more.
        return (mIsShowLoadingFooter || mIsShowNoMoreDataFooter || mIsShowPullToLoadMoreFooter) ? 1 : 0;
    }

    // footerView的ViewHolder
    protected class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    protected View getView(ViewGroup parent, int layoutId) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }

    protected void setItemAppearAnimation(RecyclerView.ViewHolder holder, int position, @AnimRes int animRes) {
        // Only positions past the highest one animated so far play the animation, so rows scrolled
        // back into view stay still. For example, after rows 0 to 7 have animated, row 5 is
        // skipped and row 8 animates.
        if (mIsNeedAppearAnimation) {
            if (position > mLastPosition) {
                Animation animation = AnimationUtils.loadAnimation(holder.itemView.getContext(), animRes);
                holder.itemView.startAnimation(animation);
                mLastPosition = position;
            }
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Clearing a running animation here stops the view from carrying it into its next bind
        // when it is recycled.
        if (isShowingAnimation(holder)) {
            holder.itemView.clearAnimation();
        }
    }

    private boolean isShowingAnimation(RecyclerView.ViewHolder holder) {
        return holder.itemView.getAnimation() != null && holder.itemView.getAnimation().hasStarted();
    }

    public void setNeedAppearAnimation(boolean needAppearAnimation) {
        mIsNeedAppearAnimation = needAppearAnimation;
        // Turning the animation off resets the mark, so turning it back on animates again from
        // position 0.
        if (!mIsNeedAppearAnimation) {
            mLastPosition = -1;
        }
    }

    public void showPullToLoadMoreFooter() {
        // The count is read before the flags change, so notifyFooterShown can tell a newly
        // inserted footer from a changed one.
        int footerCount = getFooterCount();
        mIsShowPullToLoadMoreFooter = true;
        mIsShowNoMoreDataFooter = false;
        mIsShowLoadingFooter = false;
        notifyFooterShown(footerCount);
    }

    public void showNoMoreDataFooter() {
        // With no loading footer shown before, there is no load to end, so the footer is removed
        // instead.
        if (mIsLoaded) {
            int footerCount = getFooterCount();
            mIsShowPullToLoadMoreFooter = false;
            mIsShowNoMoreDataFooter = true;
            mIsShowLoadingFooter = false;
            mIsLoaded = false;
            notifyFooterShown(footerCount);
        } else {
            hideFooter();
        }
    }

    public void showLoadingFooter() {
        int footerCount = getFooterCount();
        // The loading footer also leaves the pull-to-load-more flag set, so
        // isShowPullToLoadMoreFooter stays true while loading.
        mIsShowPullToLoadMoreFooter = true;
        mIsShowNoMoreDataFooter = false;
        mIsShowLoadingFooter = true;
        mIsLoaded = true;
        notifyFooterShown(footerCount);
    }

    /**
     * The footer is the last row: inserted when there was none before, otherwise changed.
     */
    private void notifyFooterShown(int footerCountBefore) {
        if (footerCountBefore == 0) {
            // Called after the flags are set, so the last row is the footer: with 10 items it is
            // position 10.
            notifyItemInserted(getItemCount() - 1);
        } else {
            notifyItemChanged(getItemCount() - 1);
        }
    }

    public void hideFooter() {
        int footerCount = getFooterCount();
        mIsShowPullToLoadMoreFooter = false;
        mIsShowNoMoreDataFooter = false;
        mIsShowLoadingFooter = false;
        if (footerCount > 0) {
            // The flags are already cleared, so getItemCount now equals the data size, which is
            // where the footer was. With 10 items, position 10 is removed.
            notifyItemRemoved(getItemCount());
        }
    }

    public void addData(int position, T data) {
        if (mDataList != null) {
            mDataList.add(position, data);
            notifyItemInserted(position);
        }
    }

    public void addDataList(List<T> datas) {
        if (mDataList != null) {
            // New rows go after the old data, so they start at the old size and push the footer
            // down behind them. A null datas list throws at addAll.
            int startPosition = mDataList.size();
            mDataList.addAll(datas);
            notifyItemRangeInserted(startPosition, datas.size());
        }
    }

    public void deleteData(int position) {
        if (mDataList != null) {
            // An index outside the data list throws from remove before any notice is sent.
            mDataList.remove(position);
            notifyItemRemoved(position);
        }
    }

    public boolean isShowLoadingFooter() {
        return mIsShowLoadingFooter;
    }

    public boolean isShowNoMoreDataFooter() {
        return mIsShowNoMoreDataFooter;
    }

    public boolean isShowPullToLoadMoreFooter() {
        return mIsShowPullToLoadMoreFooter;
    }

    /**
     * True only for the last row, and only while a footer is shown.
     */
    protected boolean isFooterPosition(int pos) {
        return (getFooterCount() > 0 && getItemCount() - 1 == pos);
    }
}
