package com.cysaria.health.common.mvp.view;

import com.cysaria.health.common.mvp.BaseView;

/**
 * 错误处理mvp view
 */
public interface CrashErrorView extends BaseView {

}
