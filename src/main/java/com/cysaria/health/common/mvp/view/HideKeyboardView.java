/*
 * Declares one callback through which a view is asked to hide its keyboard.
 */
package com.cysaria.health.common.mvp.view;

/**
 * 隐藏键盘
 */
public interface HideKeyboardView {

    void hideKeyboard();

}
