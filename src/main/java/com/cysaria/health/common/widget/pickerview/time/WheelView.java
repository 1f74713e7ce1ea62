/*
 * A bare View subclass with one Context constructor and no drawing, measuring or touch code.
 */
package com.cysaria.health.common.widget.pickerview.time;

import android.content.Context;
import android.view.View;

/**
 * 竖直滚轮选择器. 这里只用作 OnWheelChangedListener / OnWheelScrollListener 的参数类型.
 */
public class WheelView extends View {

    public WheelView(Context context) {
        super(context);
    }
}
