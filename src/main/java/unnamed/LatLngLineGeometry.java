/*
 * Wraps a list of LatLng points as a map-utils LineString whose getGeometryObject builds a new
 * ArrayList on each call, so callers get a list they can change freely.
 */
package unnamed;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.data.LineString;

import java.util.ArrayList;
import java.util.List;

public class LatLngLineGeometry extends LineString {

    public LatLngLineGeometry(ArrayList<LatLng> coordinates) {
        super(coordinates);
    }

    /**
     * Returns a copy of the coordinates as an ArrayList.
     */
    @Override
    public ArrayList<LatLng> getGeometryObject() {
        List<LatLng> origin = super.getGeometryObject();
        ArrayList<LatLng> copy = new ArrayList<>(origin);

        return copy;
    }

}
