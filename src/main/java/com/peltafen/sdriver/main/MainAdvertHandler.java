package com.peltafen.sdriver.main;

import com.peltafen.sdriver.main.common.TripStatus;
import com.google.android.gms.maps.model.LatLng;

import unnamed.AppConfig;

//MARK: Advert Handler
class MainAdvertHandler implements com.peltafen.module.advert.LocationTracker {

    final MainActivity mainActivity;

    /**
     * Bridges advert callbacks to MainActivity's title bar, player, trip status and last position.
     */
    MainAdvertHandler(MainActivity activity) {
        mainActivity = activity;
    }

    @Override
    public void setLocationName(String name) {
        mainActivity.setTitle(name);
    }

    @Override
    public void stopLocationUpdates() {
        if (mainActivity.advertPlayer != null) {
            // The player is detached, shown and then dropped, so a repeat call only restores the
            // title.
            mainActivity.advertPlayer.attachSource(null);
            mainActivity.advertPlayer.showPlayer();
            mainActivity.advertPlayer = null;
        }
        mainActivity.updateTitle();
    }

    @Override
    public String getLocationName() {
        // The name is the title that setLocationName shows; empty rather than null.
        final CharSequence title = mainActivity.getTitle();
        return title == null ? "" : title.toString();
    }

    @Override
    public void startLocationUpdates() {
        mainActivity.showAdvertIfEnabled();
    }

    /**
     * Check this service is in working state
     *
     * @return True if this driver is operating,False otherwise
     */
    @Override
    public boolean isLocationEnabled() {
        // Here "enabled" means the driver has the DOING trip status.
        return mainActivity.isStatus(TripStatus.DOING);
    }

    @Override
    public LatLng getLocation() {
        return AppConfig.getInstance().lastLatLng;
    }
}
