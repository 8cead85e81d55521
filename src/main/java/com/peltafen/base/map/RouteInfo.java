/*
 * Holds one route's title, addresses, endpoints, distance, duration, stroke style and encoded
 * polyline. decodeRoutePoints turns the polyline into a list of points with startPoint put first
 * and endPoint added last.
 */
package com.peltafen.base.map;

import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;

import java.util.List;


public class RouteInfo {
    public String title;
    public String startAddress;
    public String endAddress;
    public LatLng startPoint;
    public LatLng endPoint;
    public double distanceMeters;
    public double durationSeconds;
    public String encodedPath;
    public int strokeWidth;
    public int strokeColor;
    public String summary;

    public RouteInfo() { super(); }

    public List<LatLng> decodeRoutePoints() {
        // Returns null for a null or empty path, and also when decoding or adding the endpoints
        // throws.
        if (TextUtils.isEmpty(encodedPath)) {
            return null;
        }
        try{
            List<LatLng> trackPoints = PolyUtil.decode(encodedPath);
            // add start and end points into result
            trackPoints.add(0, startPoint);
            trackPoints.add(endPoint);
            return trackPoints;
        }catch (Exception e) {
            return null;
        }
    }
}
