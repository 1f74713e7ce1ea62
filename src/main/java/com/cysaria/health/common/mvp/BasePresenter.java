/*
 * Base presenter that ties a view to a model over a screen's lifecycle. The constructor builds the
 * model through initModel and calls its onCreate, and onCreate(view) attaches the view. onResume
 * and onStop are passed on to the model, and onDestroy detaches the view and destroys the model.
 * Since mView is null after onDestroy, callbacks that arrive later must check it before use.
 */
package com.cysaria.health.common.mvp;

import com.cysaria.health.common.GlobalApplication;
import com.cysaria.health.common.utils.NetworkUtil;

public abstract class BasePresenter<V extends BaseView, M extends BaseModel> {

    protected V mView;
    protected M mModel;

    public BasePresenter(){
        // initModel runs inside this constructor, before subclass fields are assigned; a subclass
        // relying on its own fields must rebuild the model.
        this.mModel = initModel();

        if (this.mModel != null){
            this.mModel.onCreate();
        }
    }

    public void onCreate(V view){
        this.mView = view;
    }

    public void onDestroy(){
        this.mView = null;

        if (this.mModel != null){
            this.mModel.onDestroy();
        }
    }

    protected boolean isNetworkAvailable(){
        return NetworkUtil.isNetWorkConnected();
    }

    protected boolean isWifiNetwork(){
        return NetworkUtil.isWifi(GlobalApplication.getInstance().getApplicationContext());
    }

    public void onResume(){
        if (this.mModel != null){
            mModel.onResume();
        }
    }

    public void onStop(){
        if (this.mModel != null){
            mModel.onStop();
        }
    }

    protected abstract M initModel();

}
