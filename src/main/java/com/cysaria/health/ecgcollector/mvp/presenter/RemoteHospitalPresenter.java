/*
 * Loads the remote hospital list for RemoteHospitalView. With a network it shows a loading
 * indicator and asks RemoteHospitalModel for the list, which ends in a list, a no-data or a
 * failure outcome. Without a network it reports an error straight away.
 */
package com.cysaria.health.ecgcollector.mvp.presenter;

import com.cysaria.health.common.mvp.BasePresenter;
import com.cysaria.health.common.mvp.model.listener.listener.OnGetDataListResultListener;
import com.cysaria.health.ecgcollector.entity.RemoteHospital;
import com.cysaria.health.ecgcollector.mvp.model.RemoteHospitalModel;
import com.cysaria.health.ecgcollector.mvp.view.RemoteHospitalView;

import java.util.List;

public class RemoteHospitalPresenter extends BasePresenter<RemoteHospitalView, RemoteHospitalModel> {

    @Override
    protected RemoteHospitalModel initModel() {
        return new RemoteHospitalModel();
    }

    public void getHospitalList() {
        if (isNetworkAvailable()) {
            mView.showLoading();
            mModel.getHospitalList(new OnGetDataListResultListener<RemoteHospital>() {
                @Override
                public void updatePageInfo(int currentPage, int pageCount) {

                }

                @Override
                public void dataIsNotAvailable() {
                    // Each outcome callback hides loading first, because loading is shown only on
                    // the networked path.
                    mView.hideLoading();
                    mView.showDataIsNotAvailable();
                }

                @Override
                public void onGetDataListSuccess(List<RemoteHospital> dataList) {
                    super.onGetDataListSuccess(dataList);
                    mView.hideLoading();
                    mView.showHospitalList(dataList);
                }

                @Override
                public void onGetDataListFailure(Throwable throwable) {
                    super.onGetDataListFailure(throwable);
                    mView.hideLoading();
                    mView.showGetHospitalListFailure();
                }
            });
        } else {
            // No loading indicator was shown on this path, so nothing needs hiding.
            mView.showNetworkError();
        }
    }
}
