/*
 * Generic presenter for one paged list, with the model class passed in and created by reflection.
 * requestData asks the model for a page and passes each listener callback on to the view: items,
 * failure, page info, total count and empty result. Each one is skipped once the view has been
 * detached.
 */
package com.cysaria.health.common.mvp.presenter;

import com.cysaria.health.common.mvp.BasePresenter;
import com.cysaria.health.common.mvp.model.SingleListModel;
import com.cysaria.health.common.mvp.model.listener.listener.OnGetDataListResultListener;
import com.cysaria.health.common.mvp.view.SingleListView;

import java.util.List;
import java.util.Map;

public class SingleListPresenter<D, M extends SingleListModel<D>> extends BasePresenter<SingleListView<D>, M> {

    private Class<M> mModelClass;

    public SingleListPresenter(Class<M> modelClass){
        this.mModelClass = modelClass;

        // 父类构造时模型类尚未赋值,在此补建模型
        if (mModel == null){
            // Here initModel sees mModelClass set; in the super constructor it returned null.
            this.mModel = initModel();
            mModel.onCreate();
        }
    }

    @Override
    protected M initModel() {
        M model = null;

        try {
            // In the super constructor mModelClass is still null, so this returns null without
            // reflection. A failed newInstance, such as one with no accessible no-argument
            // constructor, is printed and also gives null.
            model = mModelClass != null ? mModelClass.newInstance() : null;
        } catch (Exception e){
            e.printStackTrace();
        }

        return model;
    }

    public void requestData(int page, Map<String, Object> parameter){
        // page and parameter go straight to the model. parameter may be null, as the model's
        // loadData allows.
        mModel.loadData(page, parameter, new OnGetDataListResultListener<D>(){
            @Override
            public void onGetDataListSuccess(List<D> dataList) {
                super.onGetDataListSuccess(dataList);
                if (mView != null) mView.updateData(dataList);
            }

            @Override
            public void onGetDataListFailure(Throwable throwable) {
                super.onGetDataListFailure(throwable);
                if (mView != null) mView.onLoadDataFault(throwable);
            }

            @Override
            public void updatePageInfo(int currentPage, int pageCount) {
                if (mView != null) mView.updatePageInfo(currentPage, pageCount);
            }

            @Override
            public void updateTotalItemCount(int totalCount){
                if (mView != null) mView.updateTotalItemCount(totalCount);
            }

            @Override
            public void dataIsNotAvailable() {
                if (mView != null) mView.onLoadDataEmpty();
            }
        });
    }

}
