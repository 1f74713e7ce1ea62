/*
 * Callback that reports a WheelView's change of value, giving both the old and the new value.
 */
package com.cysaria.health.common.widget.pickerview.time;

public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
