/*
 * Declares only a no-argument constructor, adding nothing to BaseModel.
 */
package com.cysaria.health.ecgcollector.mvp.model;

import com.cysaria.health.common.mvp.BaseModel;

public class MineModel extends BaseModel{

    public MineModel(){}

}
