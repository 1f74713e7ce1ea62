/*
 * Declares no callbacks beyond those inherited from BaseView.
 */
package com.cysaria.health.ecgcollector.mvp.view;

import com.cysaria.health.common.mvp.BaseView;

public interface WorkstationView extends BaseView {
}
