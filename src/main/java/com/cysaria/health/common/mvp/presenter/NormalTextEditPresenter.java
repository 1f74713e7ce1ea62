/*
 * Presenter for a text-editing screen whose model class is passed in and created by reflection.
 * saveContent shows loading and asks the model to save. On the result it hides loading and shows a
 * toast, and on success it also closes the screen when the view is a BaseActivity.
 */
package com.cysaria.health.common.mvp.presenter;

import com.cysaria.health.common.mvp.BasePresenter;
import com.cysaria.health.common.mvp.BaseView;
import com.cysaria.health.common.mvp.model.NormalTextEditModel;
import com.cysaria.health.common.mvp.model.listener.listener.OnSingleResultListener;
import com.cysaria.health.common.ui.activities.BaseActivity;
import com.cysaria.health.common.utils.ToastUtil;

public class NormalTextEditPresenter<M extends NormalTextEditModel> extends BasePresenter<BaseView, M> {

    private Class<M> mModelClass;

    public NormalTextEditPresenter(Class<M> modelClass){

        this.mModelClass = modelClass;

        // 父类构造时模型类尚未赋值,在此补建模型
        if (mModel == null && mModelClass != null){
            mModel = initModel();
            mModel.onCreate();
        }
    }

    @Override
    protected M initModel() {
        M model = null;

        // During the super constructor mModelClass is still null, so newInstance throws a
        // NullPointerException that is caught here, and the method returns null. The subclass
        // constructor then calls it again with the class set. newInstance needs an accessible
        // no-argument constructor.
        try {
            model = mModelClass.newInstance();
        } catch (Exception e){
            e.printStackTrace();
        }

        return model;
    }

    public void saveContent(String text){
        // A view must be attached through onCreate(view) before this call.
        mView.showLoading();
        mModel.saveContent(text, new OnSingleResultListener<Boolean>(){
            @Override
            public void onSuccess(Boolean data) {
                super.onSuccess(data);
                // The view is null once the screen was destroyed while the save was pending.
                if (mView != null) mView.hideLoading();
                ToastUtil.showToast("保存成功");
                if (mView instanceof BaseActivity) ((BaseActivity)mView).finish();
            }

            @Override
            public void onFailure(Throwable throwable) {
                super.onFailure(throwable);
                if (mView != null) mView.hideLoading();
                ToastUtil.showToast("保存失败,请稍后重试");
            }
        });
    }

}
