/*
 * Builds the workstation screen: a title bar, a pull-to-refresh container and a four-tab pager of
 * case lists. onViewCreated runs initView, initListener and initData in that order, and
 * initListener depends on mSwipeRefreshLayout, which initView assigns. The page fragments are kept
 * in fields so that refreshData and selectViewPagerPosition can reach them after setup. Pulling to
 * refresh reloads every page at once, and the title bar's right button opens
 * BlankOutCaseRecordActivity.
 */
package com.cysaria.health.ecgcollector.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.astuetz.PagerSlidingTabStrip;
import com.cysaria.health.common.adapter.FragmentsStatePagerAdapter;
import com.cysaria.health.common.ui.fragments.BaseFragment;
import com.cysaria.health.common.widget.bar.NormalTitleBar;
import com.cysaria.health.ecgcollector.R;
import com.cysaria.health.ecgcollector.entity.CaseRecord;
import com.cysaria.health.ecgcollector.mvp.presenter.WorkstationPresenter;
import com.cysaria.health.ecgcollector.mvp.view.WorkstationView;
import com.cysaria.health.ecgcollector.ui.activities.BlankOutCaseRecordActivity;

/**
 * Description: workstation page
 */
public class WorkstationFragment extends BaseFragment<WorkstationView, WorkstationPresenter> implements WorkstationView {
    /**
     * Request code for a case detail screen opened from the lists; MainActivity matches it in
     * onActivityResult.
     * Positions used by selectViewPagerPosition follow the page order built in initView: 0 to
     * collect, 1 to upload, 2 to diagnose, 3 to diagnosed.
     */
    public static final int REQUEST_CODE_CASE_DETAIL = 1101;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ViewPager mViewPager;
    /**
     * These four fields hold the same instances that are handed to the pager adapter, so
     * refreshData works on the pages that are actually shown.
     */
    private WaitingCollectFragment mWaitingCollectFragment;// 待采集
    private CaseRecordsFragment mWaitingUploadFragment;// 待上传
    private CaseRecordsFragment mWaitingDiagnoseFragment;// 待诊断
    private FinishedDiagnoseFragment mFinishedDiagnoseFragment;// 已诊断


    @Override
    protected WorkstationPresenter initPresenter() {
        return new WorkstationPresenter();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_workstation, container, false);
    }

    /**
     * initView must run before initListener, because initListener calls mSwipeRefreshLayout, which
     * is null until initView assigns it.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initListener(view);
        initData();
    }

    public void initView(View view) {
        // Shrinks the title bar's right icon to a 24dp square with a 17dp right margin and clears
        // its padding so the image fills that box. The cast requires the icon's parent to be a
        // RelativeLayout.
        int scaledImageSize = getResources().getDimensionPixelOffset(R.dimen.dp_24);// right image width&height
        int rightMarginRight = getResources().getDimensionPixelOffset(R.dimen.dp_17);
        final NormalTitleBar titleBar = view.findViewById(R.id.titleBar);
        ImageView rightImage = titleBar.getRightImage();
        rightImage.setPadding(0, 0, 0, 0);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rightImage.getLayoutParams();
        layoutParams.width = scaledImageSize;
        layoutParams.height = scaledImageSize;
        layoutParams.rightMargin = rightMarginRight;
        rightImage.setLayoutParams(layoutParams);

        mSwipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.orange_main));

        final PagerSlidingTabStrip pagerSlidingTabStrip = view.findViewById(R.id.pager_sliding_tabStrip);
        mViewPager = view.findViewById(R.id.viewPager);

        // With four pages, a limit of 4 keeps every page within range of the current one, so the
        // pager creates all four and keeps them.
        mViewPager.setOffscreenPageLimit(4);
        mWaitingCollectFragment = new WaitingCollectFragment();
        mWaitingUploadFragment = new CaseRecordsFragment();
        Bundle waitingUploadArguments = new Bundle();
        // Each CaseRecordsFragment learns which list to show from PARAMETER_STATE, stored as the
        // enum ordinal, so reordering the CaseRecord.State constants changes which records a tab
        // shows.
        waitingUploadArguments.putInt(CaseRecordsFragment.PARAMETER_STATE, CaseRecord.State.WAITING_UPLOAD.ordinal());

        mWaitingUploadFragment.setArguments(waitingUploadArguments);
        mWaitingDiagnoseFragment = new CaseRecordsFragment();
        Bundle waitingDiagnoseArguments = new Bundle();
        waitingDiagnoseArguments.putInt(CaseRecordsFragment.PARAMETER_STATE, CaseRecord.State.WAITING_DIAGNOSE.ordinal());
        mWaitingDiagnoseFragment.setArguments(waitingDiagnoseArguments);
        mFinishedDiagnoseFragment = new FinishedDiagnoseFragment();
        // The title array and the fragment array are matched by index, and this order fixes the
        // tab positions.
        mViewPager.setAdapter(new FragmentsStatePagerAdapter(getChildFragmentManager(),
                new String[]{"待采集",
                        "待上传",
                        "待诊断",
                        "已诊断"},
                new Fragment[]{mWaitingCollectFragment,
                        mWaitingUploadFragment,
                        mWaitingDiagnoseFragment,
                        mFinishedDiagnoseFragment}));

        pagerSlidingTabStrip.setViewPager(mViewPager);
    }

    public void initListener(View view) {
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // refreshData only calls each page's initData; the spinner is turned off as soon
                // as those calls return.
                refreshData();
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
        final NormalTitleBar titleBar = view.findViewById(R.id.titleBar);
        titleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the activity through the host activity, using the clicked view's context
                // for the intent.
                WorkstationFragment.this.getActivity().startActivity(new Intent(v.getContext(), BlankOutCaseRecordActivity.class));
            }
        });
    }

    public void initData() {
        // do nothing.
    }

    // 刷新每个FragmentPage中的数据
    public void refreshData() {
        // The reload is all or nothing: if any one of the four pages is not added yet, no page is
        // refreshed. The two CaseRecordsFragment pages get null as their initData argument.
        if (mWaitingCollectFragment != null && mWaitingCollectFragment.isAdded() &&
                mWaitingUploadFragment != null && mWaitingUploadFragment.isAdded() &&
                mWaitingDiagnoseFragment != null && mWaitingDiagnoseFragment.isAdded() &&
                mFinishedDiagnoseFragment != null && mFinishedDiagnoseFragment.isAdded()) {
            mWaitingCollectFragment.initData();
            mWaitingUploadFragment.initData(null);
            mWaitingDiagnoseFragment.initData(null);
            mFinishedDiagnoseFragment.initData();
        }
    }

    public void selectViewPagerPosition(int position) {
        // Out-of-range positions are ignored. With four pages, 0 to 3 are accepted and -1 or 4
        // return without moving. mViewPager is set in initView, so this must not be called before
        // the view is created.
        if (position < 0 || position > mViewPager.getAdapter().getCount() - 1) {
            return;
        }
        mViewPager.setCurrentItem(position);
    }

    /**
     * The loading callbacks required by WorkstationView do nothing here.
     */
    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

}
