/*
 * View contract that reports whether a feedback submission succeeded or failed.
 */
package com.cysaria.health.ecgcollector.mvp.view.mine;

import com.cysaria.health.common.mvp.BaseView;

public interface FeedbackView extends BaseView {
    void onFeedbackSuccess();

    void onFeedbackFailure();
}
