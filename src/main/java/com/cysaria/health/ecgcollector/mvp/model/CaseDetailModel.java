/*
 * Case detail model that inherits all of CaseHandlerModel's operations unchanged.
 */
package com.cysaria.health.ecgcollector.mvp.model;

public class CaseDetailModel extends CaseHandlerModel {
}
