/*
 * Trip screen base that also takes API responses. onPreViewReady closes open dialogs, takes the
 * activity's car map overlay and creates a RouteController with this screen as its second
 * argument. A null response re-runs onMapReady when the map is ready; other responses are ignored
 * here.
 */
package com.peltafen.sdriver.main.common;

import android.view.View;

import androidx.annotation.CallSuper;

import com.peltafen.sdriver.main.MainActivity;

import unnamed.CarMapOverlay;
import unnamed.ApiResponseCallback;
import unnamed.RouteController;

public abstract class TripScreenBase extends BaseTripFragment implements ApiResponseCallback {
    protected CarMapOverlay tripTracker;
    protected RouteController tripNavigator;

    @Override
    public <T> void onResult(int code, T response) {
        // Only a null response triggers anything, and the code argument is not checked.
        if (response == null) {
            if (mainActivity.carMap.isMapReady()) {
                onMapReady(mainActivity.getMap());
            }
        }
    }

    @Override
    @CallSuper
    public void onPreViewReady(View view) {
        super.onPreViewReady(view);
        mainActivity.dismissAllDialogs();
        tripTracker = mainActivity.carMap;
        tripNavigator = new RouteController(mainActivity, this, false);
    }
}
