/*
 * Stand-in for the pull-to-refresh library com.cysaria.widget.smartrefreshlayout (a fork of
 * SmartRefreshLayout, not served by any registry). Own code written from the callers (App,
 * BaseRefreshAndLoadMoreListFragment, BaseRefreshAndLoadMoreListActivity).
 *
 * A layout around one content view (its first child, e.g. a RecyclerView), with a header above
 * and a footer below made by the default creators. When the content can't scroll further up, a
 * pull down moves it down to show the header; released past the header's height, the layout goes
 * to Refreshing and calls onRefresh. Likewise a pull up at the bottom shows the footer and, past
 * its height, goes to Loading and calls onLoadMore (unless there is no more data). The header or
 * footer stays in view until finishRefresh / finishLoadMore.
 */
package com.cysaria.widget.smartrefreshlayout.layout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.cysaria.widget.smartrefreshlayout.layout.api.DefaultRefreshFooterCreator;
import com.cysaria.widget.smartrefreshlayout.layout.api.DefaultRefreshHeaderCreator;
import com.cysaria.widget.smartrefreshlayout.layout.api.RefreshFooter;
import com.cysaria.widget.smartrefreshlayout.layout.api.RefreshHeader;
import com.cysaria.widget.smartrefreshlayout.layout.api.RefreshLayout;
import com.cysaria.widget.smartrefreshlayout.layout.constant.RefreshState;
import com.cysaria.widget.smartrefreshlayout.layout.listener.OnRefreshLoadMoreListener;

/**
 * The content moves here only through touches seen in dispatchTouchEvent; unlike the library
 * class, which also implements NestedScrollingParent, this stub takes no nested-scrolling events
 * from its content.
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    /** The content follows the finger at this fraction of its travel. */
    private static final float DRAG_RATE = 0.5f;
    /** How far, in header/footer heights, the content can be pulled. */
    private static final float MAX_DRAG_RATE = 2.5f;
    private static final long SPINNER_ANIMATION_MS = 250;

    private static DefaultRefreshHeaderCreator sHeaderCreator;
    private static DefaultRefreshFooterCreator sFooterCreator;

    private RefreshHeader mRefreshHeader;
    private RefreshFooter mRefreshFooter;
    private View mContent;

    private RefreshState mState = RefreshState.None;
    private boolean mEnableRefresh = true;
    private boolean mNoMoreData;
    private OnRefreshLoadMoreListener mListener;

    /** Offset of the content: above 0 the header shows, below 0 the footer. */
    private float mSpinner;
    private ValueAnimator mSpinnerAnimator;

    private final int mTouchSlop;
    private float mDownY;
    private float mDragStartY;
    private boolean mDragging;
    private boolean mPullingDown;

    public static void setDefaultRefreshHeaderCreator(DefaultRefreshHeaderCreator creator) {
        sHeaderCreator = creator;
    }

    public static void setDefaultRefreshFooterCreator(DefaultRefreshFooterCreator creator) {
        sFooterCreator = creator;
    }

    /**
     * This stub has only the inflation constructor and passes attrs on without reading any of its
     * own attributes, unlike the library class, which also has a Context-only constructor and
     * reads its XML settings from attrs.
     */
    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setupHeaderAndFooter();
    }

    private void setupHeaderAndFooter() {
        if (mContent == null && getChildCount() > 0) {
            mContent = getChildAt(0);
        }
        if (mRefreshHeader == null) {
            mRefreshHeader = sHeaderCreator.createRefreshHeader(getContext(), this);
            addView(mRefreshHeader.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        if (mRefreshFooter == null) {
            mRefreshFooter = sFooterCreator.createRefreshFooter(getContext(), this);
            mRefreshFooter.setNoMoreData(mNoMoreData);
            addView(mRefreshFooter.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    // ---- RefreshLayout ----

    @Override
    public void setEnableRefresh(boolean enabled) {
        mEnableRefresh = enabled;
    }

    @Override
    public void setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        mListener = listener;
    }

    @Override
    public void setNoMoreData(boolean noMoreData) {
        mNoMoreData = noMoreData;
        if (mRefreshFooter != null) {
            mRefreshFooter.setNoMoreData(noMoreData);
        }
    }

    @Override
    public void finishRefresh() {
        if (mState == RefreshState.Refreshing) {
            setState(RefreshState.None);
            if (mRefreshHeader != null) {
                mRefreshHeader.onFinish(this, true);
            }
            animateSpinnerTo(0);
        }
    }

    @Override
    public void finishLoadMore() {
        finishLoadMore(true);
    }

    @Override
    public void finishLoadMore(boolean success) {
        if (mState == RefreshState.Loading) {
            setState(RefreshState.None);
            if (mRefreshFooter != null) {
                mRefreshFooter.onFinish(this, success);
            }
            animateSpinnerTo(0);
        }
    }

    @Override
    public RefreshState getState() {
        return mState;
    }

    // ---- measuring and layout ----

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int horizontalPadding = getPaddingLeft() + getPaddingRight();
        int verticalPadding = getPaddingTop() + getPaddingBottom();
        int contentWidth = 0;
        int contentHeight = 0;
        if (mContent != null && mContent.getVisibility() != GONE) {
            LayoutParams lp = mContent.getLayoutParams();
            mContent.measure(getChildMeasureSpec(widthMeasureSpec, horizontalPadding, lp.width),
                    getChildMeasureSpec(heightMeasureSpec, verticalPadding, lp.height));
            contentWidth = mContent.getMeasuredWidth();
            contentHeight = mContent.getMeasuredHeight();
        }
        int width = resolveSize(Math.max(contentWidth + horizontalPadding, getSuggestedMinimumWidth()), widthMeasureSpec);
        int height = resolveSize(Math.max(contentHeight + verticalPadding, getSuggestedMinimumHeight()), heightMeasureSpec);
        setMeasuredDimension(width, height);

        int childWidthSpec = MeasureSpec.makeMeasureSpec(Math.max(0, width - horizontalPadding), MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        if (mRefreshHeader != null) {
            mRefreshHeader.getView().measure(childWidthSpec, childHeightSpec);
        }
        if (mRefreshFooter != null) {
            mRefreshFooter.getView().measure(childWidthSpec, childHeightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int contentBottom = top;
        if (mContent != null && mContent.getVisibility() != GONE) {
            mContent.layout(left, top, left + mContent.getMeasuredWidth(), top + mContent.getMeasuredHeight());
            contentBottom = top + mContent.getMeasuredHeight();
        }
        if (mRefreshHeader != null) {
            View header = mRefreshHeader.getView();
            header.layout(left, top - header.getMeasuredHeight(), left + header.getMeasuredWidth(), top);
        }
        if (mRefreshFooter != null) {
            View footer = mRefreshFooter.getView();
            footer.layout(left, contentBottom, left + footer.getMeasuredWidth(), contentBottom + footer.getMeasuredHeight());
        }
        applySpinner();
    }

    // ---- touch ----

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mContent == null || !isEnabled()) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragging = false;
                super.dispatchTouchEvent(ev);
                // Keep receiving the gesture even where no child takes it.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging) {
                    float dy = ev.getY() - mDownY;
                    if (dy > mTouchSlop && canPullDown()) {
                        startDrag(ev, true);
                    } else if (dy < -mTouchSlop && canPullUp()) {
                        startDrag(ev, false);
                    }
                }
                if (mDragging) {
                    onDrag(ev.getY() - mDragStartY);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    onRelease();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean canPullDown() {
        return mEnableRefresh && mState == RefreshState.None && mRefreshHeader != null
                && !mContent.canScrollVertically(-1);
    }

    private boolean canPullUp() {
        return mState == RefreshState.None && mRefreshFooter != null
                && !mContent.canScrollVertically(1);
    }

    private void startDrag(MotionEvent ev, boolean pullingDown) {
        mDragging = true;
        mPullingDown = pullingDown;
        mDragStartY = ev.getY();
        if (mSpinnerAnimator != null) {
            mSpinnerAnimator.cancel();
        }
        // The children lose the gesture from here on.
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.dispatchTouchEvent(cancel);
        cancel.recycle();
        setState(pullingDown ? RefreshState.PullDownToRefresh : RefreshState.PullUpToLoad);
    }

    private void onDrag(float fingerTravel) {
        if (mPullingDown) {
            int headerHeight = mRefreshHeader.getView().getMeasuredHeight();
            float spinner = Math.max(0, Math.min(fingerTravel * DRAG_RATE, headerHeight * MAX_DRAG_RATE));
            setSpinner(spinner);
            setState(spinner >= headerHeight ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
        } else {
            int footerHeight = mRefreshFooter.getView().getMeasuredHeight();
            float spinner = Math.min(0, Math.max(fingerTravel * DRAG_RATE, -footerHeight * MAX_DRAG_RATE));
            setSpinner(spinner);
            setState(!mNoMoreData && -spinner >= footerHeight ? RefreshState.ReleaseToLoad : RefreshState.PullUpToLoad);
        }
    }

    private void onRelease() {
        if (mState == RefreshState.ReleaseToRefresh) {
            setState(RefreshState.Refreshing);
            animateSpinnerTo(mRefreshHeader.getView().getMeasuredHeight());
            if (mListener != null) {
                mListener.onRefresh(this);
            }
        } else if (mState == RefreshState.ReleaseToLoad) {
            setState(RefreshState.Loading);
            animateSpinnerTo(-mRefreshFooter.getView().getMeasuredHeight());
            if (mListener != null) {
                mListener.onLoadMore(this);
            }
        } else {
            setState(RefreshState.None);
            animateSpinnerTo(0);
        }
    }

    // ---- state and offset ----

    private void setState(RefreshState state) {
        RefreshState old = mState;
        if (old == state) {
            return;
        }
        mState = state;
        if (mRefreshHeader != null) {
            mRefreshHeader.onStateChanged(this, old, state);
        }
        if (mRefreshFooter != null) {
            mRefreshFooter.onStateChanged(this, old, state);
        }
    }

    private void animateSpinnerTo(float target) {
        if (mSpinnerAnimator != null) {
            mSpinnerAnimator.cancel();
        }
        if (mSpinner == target) {
            return;
        }
        mSpinnerAnimator = ValueAnimator.ofFloat(mSpinner, target);
        mSpinnerAnimator.setDuration(SPINNER_ANIMATION_MS);
        mSpinnerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setSpinner((Float) animation.getAnimatedValue());
            }
        });
        mSpinnerAnimator.start();
    }

    private void setSpinner(float spinner) {
        mSpinner = spinner;
        applySpinner();
    }

    private void applySpinner() {
        if (mContent != null) {
            mContent.setTranslationY(mSpinner);
        }
        if (mRefreshHeader != null) {
            mRefreshHeader.getView().setTranslationY(mSpinner);
        }
        if (mRefreshFooter != null) {
            mRefreshFooter.getView().setTranslationY(mSpinner);
        }
    }
}
