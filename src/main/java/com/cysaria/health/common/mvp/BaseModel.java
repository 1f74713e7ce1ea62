/*
 * Base model that owns a CompositeDisposable for its RxJava subscriptions. The constructor creates
 * it through onCreate, onDestroy disposes and drops it, and onResume and onStop are empty hooks.
 */
package com.cysaria.health.common.mvp;

import io.reactivex.disposables.CompositeDisposable;

public class BaseModel {

    protected CompositeDisposable mDisposable;

    public BaseModel(){
        onCreate();
    }

    public void onCreate(){
        mDisposable = new CompositeDisposable();
    }

    public void onDestroy(){
        if (mDisposable != null){
            // clear disposes the held subscriptions, and dispose then makes the container dispose
            // any later addition at once. Because the field is nulled, a second onDestroy does
            // nothing.
            mDisposable.clear();
            if (!mDisposable.isDisposed()){
                mDisposable.dispose();
            }

            mDisposable = null;
        }
    }

    public void onResume(){
        /** 暂未使用,子类根据需要自行重写 **/

    }

    public void onStop(){
        /** 暂未使用,子类根据需要自行重写 **/

    }
}
