/*
 * Declares one callback that a view implements to show that its data is unavailable.
 */
package com.cysaria.health.common.mvp.view;

/**
 * 数据不可用View
 */
public interface DataIsNotAvailableView{

    public void showDataIsNotAvailable();
}
