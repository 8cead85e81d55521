/*
 * Detects the soft keyboard by watching global layout passes on a view. Each pass compares the
 * root view's height with the visible window frame, and listeners are notified only when the open
 * state flips. The constructor registers the detector with the view tree observer and starts the
 * open flag from the value it is given.
 */
package com.peltafen.base.base;

import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.LinkedList;
import java.util.List;

public class KeyboardDetector implements ViewTreeObserver.OnGlobalLayoutListener {
    private final List<KeyboardListener> listeners = new LinkedList<>();
    private final View targetView;
    private boolean keyboardOpen;
    private int keyboardHeight;

    public int getKeyboardHeight() {
        return this.keyboardHeight;
    }

    public void removeListener(KeyboardListener listener) {
        this.listeners.remove(listener);
    }

    public KeyboardDetector(View targetView) {
        this(targetView, false);
    }

    /**
     * Replaces all listeners with this one; a null listener is kept but skipped during
     * notification.
     */
    public void setListener(KeyboardListener listener) {
        this.listeners.clear();
        this.listeners.add(listener);
    }

    /**
     * keyboardHeight is updated only here, so after the keyboard hides it still holds the last
     * shown height.
     */
    private void notifyKeyboardShown(int keyboardHeight) {
        this.keyboardHeight = keyboardHeight;
        for (KeyboardListener listener : this.listeners) {
            if (listener != null) {
                listener.onKeyboardShown(keyboardHeight);
            }
        }
    }

    private void notifyKeyboardHidden() {
        for (KeyboardListener listener : this.listeners) {
            if (listener != null) {
                listener.onKeyboardHidden();
            }
        }
    }

    /**
     * Changes the stored state without notifying anyone; the next layout pass compares against the
     * new value.
     */
    public void setKeyboardOpen(boolean keyboardOpen) {
        this.keyboardOpen = keyboardOpen;
    }

    public boolean isKeyboardOpen() {
        return this.keyboardOpen;
    }

    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        this.targetView.getWindowVisibleDisplayFrame(r);
        DisplayMetrics dm = this.targetView.getResources().getDisplayMetrics();
        // Any part of the root view outside the visible frame counts toward the difference.
        // Example: a root of 2000px with a frame from top 0 to bottom 1100 gives 900. At density
        // 2.75 the threshold is 352, so the keyboard counts as shown and the listeners receive
        // 900.
        int heightDiff = this.targetView.getRootView().getHeight() - (r.bottom - r.top);
        // The keyboard counts as shown when the hidden part is taller than 128dp
        boolean isShown = heightDiff > dm.density * 128.0f;
        if (!this.keyboardOpen && isShown) {
            this.keyboardOpen = true;
            notifyKeyboardShown(heightDiff);
        } else if (this.keyboardOpen && !isShown) {
            this.keyboardOpen = false;
            notifyKeyboardHidden();
        }
    }

    public KeyboardDetector(View targetView, boolean open) {
        this.targetView = targetView;
        this.keyboardOpen = open;
        this.targetView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public interface KeyboardListener {
        void onKeyboardHidden();

        void onKeyboardShown(int i);
    }
}
