/*
 * Base fragment that creates its presenter in onCreate and attaches this fragment as the
 * presenter's view. It passes onResume, onStop and onDestroy on to the presenter, and skips each
 * call when initPresenter() returned null. It also offers a network error toast.
 */
package com.cysaria.health.common.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.cysaria.health.common.mvp.BasePresenter;
import com.cysaria.health.common.mvp.BaseView;
import com.cysaria.health.common.utils.ToastUtil;

/**
 * Fragment 基类: 在 onCreate 中创建 Presenter 并绑定 View(早于 onCreateView/onViewCreated),
 * 生命周期转发给 Presenter。
 */
public abstract class BaseFragment<V extends BaseView, P extends BasePresenter> extends Fragment {

    protected P mPresenter;

    /**
     * 创建 Presenter, 没有 Presenter 时返回 null
     */
    protected abstract P initPresenter();

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = initPresenter();
        if (mPresenter != null) {
            // The cast to V is unchecked, so a subclass must implement its own V type.
            mPresenter.onCreate((V) this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mPresenter != null) {
            mPresenter.onResume();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mPresenter != null) {
            mPresenter.onStop();
        }
    }

    @Override
    public void onDestroy() {
        if (mPresenter != null) {
            // The presenter is released before super.onDestroy runs.
            mPresenter.onDestroy();
        }
        super.onDestroy();
    }

    /**
     * 网络不可用提示
     */
    public void showNetworkError() {
        ToastUtil.showToast("网络连接不可用");
    }
}
