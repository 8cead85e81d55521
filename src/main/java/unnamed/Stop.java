/*
 * Holds a place record whose FieldIndex positions start at 1, plus unindexed values such as
 * distance; DistanceComparator sorts stops by that distance.
 */
package unnamed;

import com.google.android.gms.maps.model.LatLng;

import java.util.Comparator;

public class Stop {
    public static final int VERSION = 1;

    @FieldIndex(index = 1)
    public int id;

    @FieldIndex(index = 2)
    public String name;

    @FieldIndex(index = 3)
    public String address;

    @FieldIndex(index = 4)
    public LatLng location;

    @FieldIndex(index = 5)
    public String phone;

    @FieldIndex(index = 6)
    public String zone;

    @FieldIndex(index = 7)
    public int kind;

    @FieldIndex(index = 8)
    public String note;

    @FieldIndex(index = 9)
    public String code;

    public int sortOrder;
    /** Radius of the stop's area in metres; a location inside it is at the stop. */
    public int radius;
    public double distance;
    public int count;

    public static class DistanceComparator implements Comparator<Stop> {
        @Override
        public int compare(Stop first, Stop second) {
            // Gives nearest first if compareNumbers is ascending; distance must be set before
            // sorting, or every stop compares at its default 0.0.
            return AppUtils.compareNumbers(first.distance, second.distance);
        }
    }

    public static class Placeholder {
    }
}
