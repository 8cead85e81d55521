package com.peltafen.sdriver.main;

import com.peltafen.module.advert.AdvertCallback;
import com.peltafen.sdriver.main.common.TripStatus;
import com.google.android.gms.maps.model.LatLng;

import unnamed.AppConfig;

//MARK: Advert Handler
class MainAdvertHandler implements AdvertCallback {

    final MainActivity mainActivity;

    /**
     * Bridges advert callbacks to MainActivity's title bar, player, trip status and last position.
     */
    MainAdvertHandler(MainActivity activity) {
        mainActivity = activity;
    }

    @Override
    public void setLocationName(String name) {
        mainActivity.getTitleBar().setTitle(name);
    }

    @Override
    public void stopLocationUpdates() {
        if (mainActivity.advertPlayer != null) {
            // The player is detached, shown and then dropped, so a repeat call only notifies
            // onAdvertClosed.
            mainActivity.advertPlayer.attachSource(null);
            mainActivity.advertPlayer.showPlayer();
            mainActivity.advertPlayer = null;
        }
        mainActivity.onAdvertClosed();
    }

    @Override
    public String getLocationName() {
        // With no location info the name is empty rather than null.
        if (mainActivity.locationInfo == null) {
            return "";
        }
        return mainActivity.locationInfo.name;
    }

    @Override
    public void startLocationUpdates() {
        mainActivity.startAdvert();
    }

    /**
     * Check this service is in working state
     *
     * @return True if this driver is operating,False otherwise
     */
    @Override
    public boolean isLocationEnabled() {
        // Here "enabled" means the driver has the DOING trip status.
        return mainActivity.hasStatus(TripStatus.DOING);
    }

    @Override
    public LatLng getLocation() {
        return AppConfig.getInstance().lastLatLng;
    }
}
