/*
 * Adds no members, so it behaves exactly like BaseModel.
 */
package com.cysaria.health.ecgcollector.mvp.model;

import com.cysaria.health.common.mvp.BaseModel;

public class WorkstationModel extends BaseModel {
}
