/*
 * Callbacks for requests that yield several values as varargs. Success resets the failed count,
 * failure uses the shared handling, and dataIsNotAvailable is an empty hook.
 */
package com.cysaria.health.common.mvp.model.listener.listener;

public class OnMoreResultListener extends BaseResultListener{

    public void onSuccess(Object... results){
        cleanFailedCount();
    }

    public void onFailure(Throwable throwable){
        addFailed(throwable);
    }

    public void dataIsNotAvailable(){
    }
}
