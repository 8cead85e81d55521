/*
 * Returns true for every touch, so the view's own touch handling never runs.
 */
package com.peltafen.base.base;

import android.view.MotionEvent;
import android.view.View;

public class ConsumeTouchListener implements View.OnTouchListener {
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
