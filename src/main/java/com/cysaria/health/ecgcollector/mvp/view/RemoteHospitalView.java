/*
 * Hospital list contract: combines BaseView with DataIsNotAvailableView and adds one callback for
 * a loaded list of RemoteHospital entries and one for a failed fetch.
 */
package com.cysaria.health.ecgcollector.mvp.view;

import com.cysaria.health.common.mvp.BaseView;
import com.cysaria.health.common.mvp.view.DataIsNotAvailableView;
import com.cysaria.health.ecgcollector.entity.RemoteHospital;

import java.util.List;

public interface RemoteHospitalView extends BaseView, DataIsNotAvailableView {
    void showHospitalList(List<RemoteHospital> remoteHospitals);

    void showGetHospitalListFailure();
}
