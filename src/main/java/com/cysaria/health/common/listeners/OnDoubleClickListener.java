/*
 * Touch listener that looks only at ACTION_DOWN events and calls the callback when two presses
 * fall within the system double-tap timeout, while the view still handles every event as usual.
 */
package com.cysaria.health.common.listeners;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * 双击监听: 两次按下的间隔不超过双击时限时回调 onDoubleClick
 */
public class OnDoubleClickListener implements View.OnTouchListener {

    private final DoubleClickCallback mCallback;
    /** 上一次按下的时间, 0 表示尚未按下或已完成一次双击 */
    private long mLastDownTime;

    public OnDoubleClickListener(DoubleClickCallback callback) {
        this.mCallback = callback;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            long downTime = event.getEventTime();
            // With a timeout of 300 ms, downs at 1000 and 1200 fire the callback and reset the
            // time to 0, so a third down at 1350 starts a new pair instead of firing again.
            if (mLastDownTime != 0 && downTime - mLastDownTime <= ViewConfiguration.getDoubleTapTimeout()) {
                mLastDownTime = 0;
                mCallback.onDoubleClick();
            } else {
                mLastDownTime = downTime;
            }
        }
        // 不消费事件, 不影响 View 自身的点击处理
        return false;
    }

    public interface DoubleClickCallback {
        void onDoubleClick();
    }
}
