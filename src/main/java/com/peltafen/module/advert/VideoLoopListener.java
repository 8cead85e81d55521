/*
 * Sets the media player to loop once it is prepared, so the advert video repeats until stopped.
 */
package com.peltafen.module.advert;

import android.media.MediaPlayer;

class VideoLoopListener implements MediaPlayer.OnPreparedListener {

    final AdvertisementActivity activity;

    VideoLoopListener(AdvertisementActivity a) {
        this.activity = a;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.setLooping(true);
    }
}
