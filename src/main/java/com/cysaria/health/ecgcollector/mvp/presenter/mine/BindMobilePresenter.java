/*
 * Drives the bind-mobile screen: asks the model to send a verification code with a 60-step
 * countdown, and submits the number and code together, turning the returned WSResult into one of
 * three view outcomes. A bind request shows loading first, and each outcome path hides it again
 * before reporting success, a code error or a general failure.
 */
package com.cysaria.health.ecgcollector.mvp.presenter.mine;

import com.cysaria.health.common.entity.WSResult;
import com.cysaria.health.common.mvp.BasePresenter;
import com.cysaria.health.common.mvp.model.listener.listener.OnCountDownResultListener;
import com.cysaria.health.common.mvp.model.listener.listener.OnSingleResultListener;
import com.cysaria.health.ecgcollector.mvp.model.mine.BindMobileModel;
import com.cysaria.health.ecgcollector.mvp.view.mine.BindMobileView;

public class BindMobilePresenter extends BasePresenter<BindMobileView, BindMobileModel> {
    @Override
    protected BindMobileModel initModel() {
        return new BindMobileModel();
    }

    public void requestVerificationCode(String mobileNumber) {
        // 60 is passed to the model as the countdown length; each tick value and the completion
        // are relayed to the view unchanged.
        mModel.requestVerificationCode(mobileNumber, 60, new OnCountDownResultListener() {
            @Override
            public void countDownResult(int result) {
                mView.showCountDownResult(result);
            }

            @Override
            public void onCountDownComplete() {
                mView.showCountDownComplete();
            }
        });
    }

    public void bindMobile(String mobileNumber, String verificationCode) {
        mView.showLoading();
        mModel.bindMobile(mobileNumber, verificationCode, new OnSingleResultListener<WSResult>() {
            @Override
            public void onSuccess(WSResult result) {
                super.onSuccess(result);
                if (result.isSuccess()) {
                    mView.hideLoading();
                    mView.onBindMobileSuccess();
                } else {
                    String code = result.getCode();
                    // Codes 202 and 203 both lead to the same verification-code error callback;
                    // any other code falls through to default.
                    switch (code) {
                        case "202":
                        case "203":
                            mView.hideLoading();
                            mView.onVerificationCodeError();
                            break;

                        default:
                            // Other codes reuse onFailure with an empty Throwable, so hiding
                            // loading and showing the general failure happen in one place.
                            onFailure(new Throwable());
                            break;

                    }
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                super.onFailure(throwable);
                mView.hideLoading();
                mView.onBindMobileFailure();
            }
        });
    }
}
