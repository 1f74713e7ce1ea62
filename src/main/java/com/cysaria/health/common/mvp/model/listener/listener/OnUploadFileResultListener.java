/*
 * Upload callbacks. Success receives the uploaded URL and resets the failed count; failure uses
 * the shared handling.
 */
package com.cysaria.health.common.mvp.model.listener.listener;

public class OnUploadFileResultListener extends BaseResultListener{

    public void onUploadSuccess(String url){
        cleanFailedCount();
    }

    public void onUploadFailure(Throwable throwable){
        addFailed(throwable);
    }
}
