/*
 * Wraps a LatLng as a quadtree item. The position is projected once to a Point through a single
 * shared WebMercator, and a non-negative weight is kept alongside it.
 */
package unnamed;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.quadtree.PointQuadTree;

/**
 * A weighted spatial item using a Point as its location.
 */
public class WeightedLatLngItem implements PointQuadTree.Item {

    public static final double DEFAULT_WEIGHT = 1.0;

    private static final WebMercator SHARED_PROJECTION = new WebMercator(1);

    private Point point;
    private double weight;

    public WeightedLatLngItem(LatLng latLng) {
        this(latLng, DEFAULT_WEIGHT);
    }

    public WeightedLatLngItem(LatLng latLng, double weight) {

        this.point = SHARED_PROJECTION.toPoint(latLng);

        // Negative weights and NaN both fail this test and fall back to 1.0, e.g. -2 becomes 1.0.
        if (!(weight >= 0)) {
            // 0 is acceptable
            weight = DEFAULT_WEIGHT;
        }
        this.weight = weight;
    }

    public double getWeight() {
        return this.weight;
    }

    @Override
    public Point getPoint() {
        return this.point;
    }
}
