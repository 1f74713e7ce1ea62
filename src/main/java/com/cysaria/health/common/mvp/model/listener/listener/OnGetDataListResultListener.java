/*
 * Paged-list callbacks. Success and failure reuse the shared handling, and subclasses must
 * implement dataIsNotAvailable and updatePageInfo. updateTotalItemCount and dataIsChanged are
 * empty hooks.
 */
package com.cysaria.health.common.mvp.model.listener.listener;

import java.util.List;

public abstract class OnGetDataListResultListener<T> extends BaseResultListener{

    public void updateTotalItemCount(int totalCount){ }

    public void onGetDataListSuccess(List<T> dataList){
        cleanFailedCount();
    };

    public void onGetDataListFailure(Throwable throwable){
        addFailed(throwable);
        if (throwable != null) {
            throwable.printStackTrace();
        }
    };

    public void dataIsChanged(boolean isChanged){

    }

    public abstract void dataIsNotAvailable();

    public abstract void updatePageInfo(int currentPage, int pageCount);
}
