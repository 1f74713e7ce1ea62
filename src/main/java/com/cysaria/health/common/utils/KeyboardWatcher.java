/*
 * Detects the soft keyboard opening and closing by watching global layout passes on the activity
 * window's root view. On each pass it compares the view's height with the visible display frame
 * and notifies a listener only when the state changes. The bottom inset is measured on the first
 * pass and kept, which assumes the keyboard is closed then. The activity, view and listener are
 * held weakly, so the caller must keep its own reference to the listener and call destroy to
 * unregister.
 */
package com.cysaria.health.common.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import java.lang.ref.WeakReference;

public class KeyboardWatcher {

    private static final String TAG = KeyboardWatcher.class.getSimpleName();

    /**
     * 底部导航栏的高度
     */
    private int bottomNavigationHeight = -1;

    /**
     * Weak references let the activity and its views be collected even if this watcher outlives
     * them.
     */
    private WeakReference<Activity> activityRef;
    private WeakReference<View> rootViewRef;
    private WeakReference<OnKeyboardToggleListener> onKeyboardToggleListenerRef;

    public interface OnKeyboardToggleListener {

        /**
         * Called when keyboard is shown
         * @param keyboardHeight Height of keyboard in pixels
         */
        void onKeyboardShown(int keyboardHeight);

        /**
         * Called when keyboard is closed
         */
        void onKeyboardClosed();

    }

    /**
     * The listener is kept in a field so that destroy removes the same instance that initialize
     * added.
     */
    private ViewTreeObserver.OnGlobalLayoutListener viewTreeObserverListener;

    /**
     * The constructor throws IllegalArgumentException unless the window uses adjustResize, and
     * otherwise registers the layout listener immediately.
     */
    public KeyboardWatcher(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
        initialize();
    }

    public void setListener(OnKeyboardToggleListener listener) {
        this.onKeyboardToggleListenerRef = new WeakReference<>(listener);
    }

    /**
     * If the root view has already been collected, there is nothing left to remove.
     */
    public void destroy() {
        // Remove layout listener
        if (this.rootViewRef.get() != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                this.rootViewRef.get().getViewTreeObserver().removeOnGlobalLayoutListener(viewTreeObserverListener);
            } else {
                // removeGlobalOnLayoutListener is the same call under its name before Jelly Bean.
                this.rootViewRef.get().getViewTreeObserver().removeGlobalOnLayoutListener(viewTreeObserverListener);
            }
        }
    }

    private void initialize() {
        if (!hasAdjustResizeInputMode()) {
            throw new IllegalArgumentException(String.format("Activity %s should have windowSoftInputMode=\"adjustResize\"" +
                            "to make KeyboardWatcher working. You can set it in AndroidManifest.xml",
                    this.activityRef.get().getClass().getSimpleName()));
        }

        this.viewTreeObserverListener = new GlobalLayoutListener();
        this.rootViewRef = new WeakReference<>(this.activityRef.get().getWindow().getDecorView().getRootView());
        this.rootViewRef.get().getViewTreeObserver().addOnGlobalLayoutListener(this.viewTreeObserverListener);
    }

    private boolean hasAdjustResizeInputMode() {
        int inputMode = this.activityRef.get().getWindow().getAttributes().softInputMode;
        // Compares all the adjust bits of softInputMode, since adjust-nothing sets the adjust-resize
        // bit too.
        return (inputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST)
                == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
    }

    private class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        /**
         * This flag holds the last state reported, so each show and each close fires once. It is
         * set to true only when a listener exists.
         */
        boolean isKeyboardShown;

        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();

            rootViewRef.get().getWindowVisibleDisplayFrame(r);

            int screenHeight = rootViewRef.get().getHeight();
            if (bottomNavigationHeight == -1) {
                // 键盘关闭时,此值为normal屏幕高度-(屏幕底部导航栏高度+内容区域显示高度)
                bottomNavigationHeight = screenHeight - r.bottom;
            }

            // Continuing the example, if r.bottom later drops to 1000, the keyboard height is 1920
            // - (1000 + 120) = 800. Back at 1800 it is 0, which counts as closed.
            int keyboardHeight = screenHeight - (r.bottom + bottomNavigationHeight);

            if (keyboardHeight > 0) {               // has keyboard
                if (onKeyboardToggleListenerRef.get() != null && !isKeyboardShown) {
                    isKeyboardShown = true;
                    onKeyboardToggleListenerRef.get().onKeyboardShown(keyboardHeight);
                }
            } else {                                // no keyboard
                if (isKeyboardShown) {
                    isKeyboardShown = false;
                    /* 当键盘被撑开,GlobalLayoutListener是比Activity或者Fragment先回调的,导致键盘打开的时候执行键盘关闭
                    所以要等到下个eventloop再回调*/
                    rootViewRef.get().post(new Runnable() {
                        @Override
                        public void run() {
                            if (onKeyboardToggleListenerRef.get() != null) {
                                onKeyboardToggleListenerRef.get().onKeyboardClosed();
                            }
                        }
                    });
                }
            }

        }

    }

}
