/*
 * Callbacks for requests with no result value. Success resets the failed count, and failure uses
 * the shared handling.
 */
package com.cysaria.health.common.mvp.model.listener.listener;

public class OnEmptyResultListener extends BaseResultListener{

    public void onSuccess(){
        cleanFailedCount();
    }

    public void onFailure(Throwable throwable){
        addFailed(throwable);
    }
}
