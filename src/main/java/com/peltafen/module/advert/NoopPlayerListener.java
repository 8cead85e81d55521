/*
 * Implements every PlayerCallback method as empty, so subclasses override only the calls they
 * need.
 */
package com.peltafen.module.advert;

import androidx.annotation.CallSuper;

public class NoopPlayerListener implements PlayerCallback {

    @Override
    public void hidePlayer() {
    }

    @Override
    public void setPlaybackMode(int mode) {
    }

    @Override
    public void attachSource(LocationTracker tracker) {
    }

    @Override
    public void playUrl(String url) {
    }

    /**
     * Subclasses that override showAdvert must call this super method, as the CallSuper lint check
     * requires.
     */
    @Override
    @CallSuper
    public void showAdvert(String url, String type, String url1) {
    }

    @Override
    public void showPlayer() {
    }

    @Override
    public void setTitle(String title) {
    }

    @Override
    public void resetPlayer() {
    }

    @Override
    public void finish() {
    }

    @Override
    public void pause() {
    }
}
