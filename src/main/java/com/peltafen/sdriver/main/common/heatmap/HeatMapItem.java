/*
 * Immutable cluster item holding one map position, with no title or snippet.
 */
package com.peltafen.sdriver.main.common.heatmap;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

public class HeatMapItem implements ClusterItem {
    private final LatLng position;

    public HeatMapItem(LatLng latLng) {
        this.position = latLng;
    }

    @Override
    public LatLng getPosition() {
        return this.position;
    }

    @Override
    public String getSnippet() {
        return null;
    }

    @Override
    public String getTitle() {
        return null;
    }
}
