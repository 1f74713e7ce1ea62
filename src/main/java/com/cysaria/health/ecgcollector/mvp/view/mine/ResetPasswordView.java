/*
 * View contract for resetting a password: verification-code countdown ticks and completion, a code
 * error, and the password change outcome.
 */
package com.cysaria.health.ecgcollector.mvp.view.mine;

import com.cysaria.health.common.mvp.BaseView;

public interface ResetPasswordView extends BaseView {
    void showCountDownResult(int seconds);

    void showCountDownComplete();

    void onVerificationCodeError();

    void onModifyPasswordSuccess();

    void onModifyPasswordFailure();
}
