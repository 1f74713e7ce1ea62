package com.cysaria.health.common.widget.date.loopview;

/**
 * Implemented by callers that react when the loop view selection changes.
 */
public interface OnItemSelectedListener {
    /**
     * 选中
     *
     * @param index 选中的下标
     */
    void onItemSelected(int index);
}
