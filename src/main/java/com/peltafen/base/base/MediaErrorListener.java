/*
 * One shared MediaPlayer error listener that passes each error to AlertPlayer.handleError and
 * returns true, so the player does not call its completion listener.
 */
package com.peltafen.base.base;

import android.media.MediaPlayer;

public final class MediaErrorListener implements MediaPlayer.OnErrorListener {
    public static final MediaErrorListener INSTANCE = new MediaErrorListener();

    private MediaErrorListener() {
    }

    @Override
    public final boolean onError(MediaPlayer player, int what, int extra) {
        AlertPlayer.handleError(player, what, extra);
        return true;
    }
}
