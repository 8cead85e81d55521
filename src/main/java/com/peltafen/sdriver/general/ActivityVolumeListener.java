/*
 * Stores each volume value reported by VolumeObserver in the activity's streamVolume field and
 * ignores the stream type; restoreVolume later writes that value back.
 */
package com.peltafen.sdriver.general;

import com.peltafen.base.base.BaseActivity;

public final class ActivityVolumeListener implements VolumeObserver.VolumeListener {

    private final BaseActivity activity;

    public ActivityVolumeListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onVolumeChanged(int streamType, int newValue) {
        activity.streamVolume = newValue;
    }

}
