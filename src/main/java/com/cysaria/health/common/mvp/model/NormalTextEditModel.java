/*
 * Model for a single text editor. Subclasses implement saveContent to store the text and report a
 * Boolean result through the listener.
 */
package com.cysaria.health.common.mvp.model;

import com.cysaria.health.common.mvp.BaseModel;
import com.cysaria.health.common.mvp.model.listener.listener.OnSingleResultListener;

public abstract class NormalTextEditModel extends BaseModel {

    public abstract void saveContent(String content, OnSingleResultListener<Boolean> listener);

}
