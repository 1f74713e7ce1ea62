/*
 * Model for one paged list. Subclasses implement loadData to fetch the page currentPage, with
 * optional and possibly null parameters, and report the outcome through the listener.
 */
package com.cysaria.health.common.mvp.model;

import android.support.annotation.Nullable;

import com.cysaria.health.common.mvp.BaseModel;
import com.cysaria.health.common.mvp.model.listener.listener.OnGetDataListResultListener;

import java.util.Map;

public abstract class SingleListModel<D> extends BaseModel{

    public abstract void loadData(int currentPage, @Nullable Map<String, Object> parameter, OnGetDataListResultListener<D> listener);

}
