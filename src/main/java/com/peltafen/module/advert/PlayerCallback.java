/*
 * Operations a player host exposes: show, hide, reset, pause and finish playback, set mode, title
 * and source, and play URLs or adverts.
 */
package com.peltafen.module.advert;

public interface PlayerCallback {

    void hidePlayer();

    void setPlaybackMode(int isPlaying);

    void attachSource(LocationTracker tracker);

    void playUrl(String url);

    void showAdvert(final String title, final String content, String url);

    void showPlayer();

    void setTitle(String title);

    void resetPlayer();

    void finish();

    void pause();
}
