package com.peltafen.animation;

/**
 * Called when an animation has ended.
 */
public interface FinishedCallback {
    void finish();
}
