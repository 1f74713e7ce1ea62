/*
 * Dialog callbacks as empty methods, so callers override only what they need.
 */
package com.cysaria.health.common.widget.dialog;

/**
 * Dialog行为监听
 */
public class OnDialogActionListener {
    public void onCanceled() {
    }

    public void onConfirmed() {
    }

    public void onConfirmed(Object content) {
    }

}
