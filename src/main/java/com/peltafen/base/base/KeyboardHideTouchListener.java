/*
 * Hides the soft keyboard when a press starts and calls performClick when it ends; it returns
 * false, so the view's own touch handling still runs.
 */
package com.peltafen.base.base;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardHideTouchListener implements View.OnTouchListener {
    private InputMethodManager inputMethodManager;

    public KeyboardHideTouchListener(Context c) {
        this.inputMethodManager = (InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            // The values 0 and 1 are MotionEvent.ACTION_DOWN and ACTION_UP.
            case 0:
                this.inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                break;
            case 1:
                v.performClick();
                break;
        }
        return false;
    }
}
