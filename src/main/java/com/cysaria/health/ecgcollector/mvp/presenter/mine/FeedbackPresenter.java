/*
 * Sends a feedback entry made of type, content and mobile through the model while the view shows
 * loading, then hides loading and reports success or failure from the empty-result listener's two
 * callbacks.
 */
package com.cysaria.health.ecgcollector.mvp.presenter.mine;

import com.cysaria.health.common.mvp.BasePresenter;
import com.cysaria.health.common.mvp.model.listener.listener.OnEmptyResultListener;
import com.cysaria.health.ecgcollector.mvp.model.mine.FeedbackModel;
import com.cysaria.health.ecgcollector.mvp.view.mine.FeedbackView;

public class FeedbackPresenter extends BasePresenter<FeedbackView, FeedbackModel> {
    @Override
    protected FeedbackModel initModel() {
        return new FeedbackModel();
    }

    public void feedback(String type, String content, String mobile) {
        mView.showLoading();
        // Both callbacks call super before touching the view, and whichever one fires hides
        // loading first.
        mModel.feedback(type, content, mobile, new OnEmptyResultListener() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                mView.hideLoading();
                mView.onFeedbackSuccess();
            }

            @Override
            public void onFailure(Throwable throwable) {
                super.onFailure(throwable);
                mView.hideLoading();
                mView.onFeedbackFailure();
            }
        });
    }
}
