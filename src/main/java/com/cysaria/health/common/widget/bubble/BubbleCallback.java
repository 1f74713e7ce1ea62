/*
 * Four padding getters and a setter whose arguments run left, right, top, bottom.
 */
package com.cysaria.health.common.widget.bubble;

interface BubbleCallback {
    int getSuperPaddingLeft();
    int getSuperPaddingRight();
    int getSuperPaddingTop();
    int getSuperPaddingBottom();
    void setSuperPadding(int left, int right, int top, int bottom);
}
