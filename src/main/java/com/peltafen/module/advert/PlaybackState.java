/*
 * Playback states: none, playing, paused and finished.
 */
package com.peltafen.module.advert;

public enum PlaybackState {

    NONE, PLAYING, PAUSE, FINISH

}
