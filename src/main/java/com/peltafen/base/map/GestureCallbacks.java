/*
 * Hooks for fling and scroll gestures; MapGestureListener returns onScroll's result to the
 * detector.
 */
package com.peltafen.base.map;

public interface GestureCallbacks {
    boolean onFling();

    boolean onScroll();
}
