/*
 * Converts between latitude/longitude and Web Mercator coordinates on a square world worldSize
 * units wide.
 */
package unnamed;

import com.google.android.gms.maps.model.LatLng;

public class WebMercator {
    final double worldSize;

    public WebMercator(double worldSize) {
        this.worldSize = worldSize;
    }

    public ProjectedPoint toPoint(LatLng latLng) {
        double x = latLng.longitude / 360 + .5;
        double siny = Math.sin(Math.toRadians(latLng.latitude));
        // Latitude 0 gives siny 0 and log 1 = 0, so y = 0.5; the negative divisor makes y grow
        // southward.
        double y = 0.5 * Math.log((1 + siny) / (1 - siny)) / -(2 * Math.PI) + .5;
        return new ProjectedPoint(x * worldSize, y * worldSize);
    }

    public LatLng toLatLng(Point point) {
        // This inverts toPoint: y = worldSize / 2 gives 90 − 2·atan(1) in degrees = 0.
        double lat = 90 - Math.toDegrees(2 * Math.atan(Math.exp(-(0.5 - point.y / worldSize) * 2 * Math.PI)));
        return new LatLng(lat, 360 * ((point.x / worldSize) - 0.5));
    }
}
