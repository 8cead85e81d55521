/*
 * Single-method listener that is handed two int values when notified.
 */
package com.peltafen.sdriver.main.common;

public interface PositionChangeListener {
    void onPositionChanged(int first, int second);
}
