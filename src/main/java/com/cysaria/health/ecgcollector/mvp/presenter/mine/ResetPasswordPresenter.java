/*
 * Drives the password-change screen: requests a verification code with a 60-step countdown relayed
 * to the view, then submits the old password, new password and code together. The model's WSResult
 * is split into success, a toast for code 201, a verification-code error for 202 or 203, and a
 * general failure for everything else, including transport errors. Loading is shown before
 * submission and hidden on each of these paths.
 */
package com.cysaria.health.ecgcollector.mvp.presenter.mine;

import com.cysaria.health.common.entity.WSResult;
import com.cysaria.health.common.mvp.BasePresenter;
import com.cysaria.health.common.mvp.model.listener.listener.OnCountDownResultListener;
import com.cysaria.health.common.mvp.model.listener.listener.OnSingleResultListener;
import com.cysaria.health.common.utils.ToastUtil;
import com.cysaria.health.ecgcollector.mvp.model.mine.ResetPasswordModel;
import com.cysaria.health.ecgcollector.mvp.view.mine.ResetPasswordView;

public class ResetPasswordPresenter extends BasePresenter<ResetPasswordView, ResetPasswordModel> {
    @Override
    protected ResetPasswordModel initModel() {
        return new ResetPasswordModel();
    }

    public void requestVerificationCode(String mobileNumber) {
        // Same 60-step countdown as the bind screen; ticks and completion go straight to the view.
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

    public void modifyPassword(String oldPassword, String newPassword, String verificationCode) {
        mView.showLoading();
        mModel.modifyPassword(oldPassword, newPassword, verificationCode, new OnSingleResultListener<WSResult>() {
            @Override
            public void onSuccess(WSResult result) {
                super.onSuccess(result);
                if (result.isSuccess()) {
                    mView.hideLoading();
                    mView.onModifyPasswordSuccess();
                } else {
                    String code = result.getCode();
                    // Code 201 is handled with a toast only, so the view gets no dedicated
                    // callback for it.
                    switch (code) {
                        case "201":
                            mView.hideLoading();
                            ToastUtil.showToast("旧密码错误");
                            break;

                        case "202":
                        case "203":
                            mView.hideLoading();
                            mView.onVerificationCodeError();
                            break;

                        default:
                            // Unlisted codes are routed through onFailure with an empty Throwable,
                            // so the failure view and loading cleanup live in one place.
                            onFailure(new Throwable());
                            break;

                    }
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                super.onFailure(throwable);
                mView.hideLoading();
                mView.onModifyPasswordFailure();
            }
        });
    }
}
