/*
 * A map fragment that wraps the map view from SupportMapFragment in a TouchableWrapperOnMap, so
 * that its drag and release listeners see every touch before the map does. getView returns the
 * inner map view, not the wrapper that onCreateView returns.
 */
package com.peltafen.base.map;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.SupportMapFragment;

public class MapSupportFragment extends SupportMapFragment {
    public View mapView;
    public TouchableWrapperOnMap touchWrapper;

    @Override
    public View getView() {
        return mapView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mapView = super.onCreateView(inflater, container, savedInstanceState);
        // The hosting activity must implement both touch listener interfaces, or this constructor
        // throws a ClassCastException.
        touchWrapper = new TouchableWrapperOnMap(getActivity());
        touchWrapper.addView(mapView);
        return touchWrapper;
    }
}
