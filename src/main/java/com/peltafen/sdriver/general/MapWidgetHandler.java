/*
 * Contract for a widget drawn over a Google map. It combines map callbacks and back-press handling
 * with methods that build, bind, show, hide and update the widget's views inside a given parent
 * view. initMap receives the GoogleMap itself, and updateState takes a mode id with an untyped
 * payload.
 */
package com.peltafen.sdriver.general;

import android.view.View;

import androidx.annotation.NonNull;

import com.peltafen.base.base.BackPressHandler;
import com.peltafen.base.map.MapController;
import com.peltafen.sdriver.main.common.StateViewOnMapWidget;
import com.google.android.gms.maps.GoogleMap;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface MapWidgetHandler extends MapController.MapListener, BackPressHandler {

    int VIEW_MODE_ONE = 1;
    int VIEW_MODE_TWO = 2;

    /**
     * SOURCE retention means the compiler drops this annotation, so it carries nothing at run
     * time.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface ViewModeDef {
    }

    MapController.Padding getMapController();

    View createClusterView(View parentView);

    View getDetailView(View parentView);

    void bindView(@NonNull View parentView);

    void initMap(GoogleMap map, View parentView);

    View showView(View parentView);

    void hideView(View parentView);

    void updateState(int modeId, Object dataParams);

    View createInfoView(View parentView);

    StateViewOnMapWidget getStateWidget(View parentView);

}
