package unnamed;

import com.google.android.gms.maps.model.LatLng;

/**
 * Wraps a single LatLng and passes it to the superclass constructor.
 */
public class LatLngFeature extends com.google.maps.android.data.g {

    public LatLngFeature(LatLng latLng) {
        super(latLng);
    }
}
