/*
 * Download callbacks. Success receives the file's absolute path and resets the failed count;
 * failure uses the shared failure handling.
 */
package com.cysaria.health.common.mvp.model.listener.listener;

public class OnDownloadFileResultListener extends BaseResultListener{

    public void onDownloadFileSuccess(String fileAbsolutePath){
        cleanFailedCount();
    }

    public void onDownloadFileFailure(Throwable throwable){
        addFailed(throwable);
    }
}
