/*
 * Draws each heat-map point with one fixed drawable icon, while groups of points keep the default
 * cluster rendering of the maps utility library.
 */
package com.peltafen.sdriver.main.common.heatmap;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import unnamed.R;

public class HeatMapClusterRenderer extends DefaultClusterRenderer<HeatMapItem> {
    /**
     * Created once per renderer and shared by every single-item marker.
     */
    private final BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.ic_heat_map_marker);

    public HeatMapClusterRenderer(Context context, GoogleMap googleMap, ClusterManager<HeatMapItem> clusterManager) {
        super(context, googleMap, clusterManager);
    }

    @Override
    protected void onBeforeClusterItemRendered(HeatMapItem item, MarkerOptions markerOptions) {
        markerOptions.icon(this.markerIcon);
    }

    @Override
    protected void onBeforeClusterRendered(Cluster<HeatMapItem> cluster, MarkerOptions markerOptions) {
        // Delegates to the default, so clusters keep the library's count bubble.
        super.onBeforeClusterRendered(cluster, markerOptions);
    }
}
