/*
 * Base activity that ties an MVP presenter to the Android lifecycle and adds runtime permission
 * requests, keyboard hiding and a network error toast. onCreate asks the subclass for a presenter
 * and attaches this activity as its view. onResume, onStop and onDestroy are then passed on to the
 * presenter, and each of them skips a null presenter. Permission requests need
 * registerPermissionManager() to run first. Their subscriptions are kept in one
 * CompositeDisposable, and onDestroy clears it so no listener is called after teardown.
 */
package com.cysaria.health.common.ui.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.cysaria.health.common.mvp.BasePresenter;
import com.cysaria.health.common.mvp.BaseView;
import com.cysaria.health.common.mvp.view.HideKeyboardView;
import com.cysaria.health.common.rxpermissions.OnRequestPermissionListener;
import com.cysaria.health.common.rxpermissions.Permission;
import com.cysaria.health.common.rxpermissions.RxPermissions;
import com.cysaria.health.common.utils.ToastUtil;

import java.util.List;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

/**
 * Activity 基类: 在 onCreate 中创建 Presenter 并绑定 View, 生命周期转发给 Presenter;
 * 提供运行时权限申请、隐藏键盘和网络错误提示。子类在 super.onCreate 之后 setContentView。
 */
public abstract class BaseActivity<V extends BaseView, P extends BasePresenter> extends AppCompatActivity
        implements HideKeyboardView {

    /**
     * Null when initPresenter() returns null, which is why every lifecycle forward checks it
     * first.
     */
    protected P mPresenter;

    /**
     * Stays null until registerPermissionManager() runs, and requestPermissions uses it without a
     * check.
     */
    protected RxPermissions mRxPermissions;

    private final CompositeDisposable mPermissionDisposable = new CompositeDisposable();

    /**
     * 创建 Presenter, 没有 Presenter 时返回 null
     */
    protected abstract P initPresenter();

    /**
     * The presenter is created after super.onCreate, so it exists before the subclass calls
     * setContentView. The cast to V is unchecked, so a subclass must implement its own V type
     * because nothing here verifies it.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = initPresenter();
        if (mPresenter != null) {
            mPresenter.onCreate((V) this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mPresenter != null) {
            mPresenter.onResume();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mPresenter != null) {
            mPresenter.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        // Subscriptions are cleared first so that a late permission result cannot reach the
        // listener during teardown. clear() leaves the container reusable, and the presenter is
        // released before super.onDestroy.
        mPermissionDisposable.clear();
        if (mPresenter != null) {
            mPresenter.onDestroy();
        }
        super.onDestroy();
    }

    /**
     * 初始化权限管理(mRxPermissions)
     */
    protected void registerPermissionManager() {
        mRxPermissions = new RxPermissions(this);
    }

    /**
     * 申请权限: 全部授予时回调 onGrantedPermission; 被拒绝时, 还可再次申请的回调 onDeniedPermission,
     * 选择了不再询问的回调 onDeniedPermissionWithAskNeverAgain; 出错时回调 onError。
     * 调用前需先 registerPermissionManager()。
     *
     * @param deniedNotify 被拒绝时的提示
     */
    public void requestPermissions(final OnRequestPermissionListener listener, final String deniedNotify,
                                   String... permissions) {
        // requestEach emits one Permission per requested name. toList gathers them into a single
        // list, so the listener gets one callback per request that reflects all the permissions
        // together.
        mPermissionDisposable.add(mRxPermissions.requestEach(permissions)
                .toList()
                .subscribe(new Consumer<List<Permission>>() {
                    @Override
                    public void accept(List<Permission> results) {
                        boolean allGranted = true;
                        boolean canAskAgain = false;
                        for (Permission permission : results) {
                            if (!permission.granted) {
                                allGranted = false;
                                canAskAgain |= permission.shouldShowRequestPermissionRationale;
                            }
                        }
                        // Example: two permissions are both denied and only one has
                        // shouldShowRequestPermissionRationale set. Then allGranted is false and
                        // canAskAgain is true, so onDeniedPermission runs. If neither had the
                        // flag, the never-ask-again callback would run instead.
                        if (allGranted) {
                            listener.onGrantedPermission();
                        } else if (canAskAgain) {
                            listener.onDeniedPermission(BaseActivity.this, deniedNotify);
                        } else {
                            listener.onDeniedPermissionWithAskNeverAgain(BaseActivity.this, deniedNotify);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        throwable.printStackTrace();
                        listener.onError();
                    }
                }));
    }

    /**
     * 隐藏软键盘
     */
    @Override
    public void hideKeyboard() {
        // When nothing has focus, the decor view supplies a window token so the keyboard can still
        // be closed.
        View view = getCurrentFocus();
        if (view == null) {
            view = getWindow().getDecorView();
        }
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 网络不可用提示
     */
    public void showNetworkError() {
        ToastUtil.showToast("网络连接不可用");
    }
}
