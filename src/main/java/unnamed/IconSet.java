package unnamed;

import androidx.annotation.DrawableRes;

/**
 * The icons of one kind of vehicle (VehicleType): its menu entry, its marker on the map, and the
 * busy / create-trip button.
 */
public interface IconSet {

    @DrawableRes
    int getMenuIcon();

    @DrawableRes
    int getMarkerIcon();

    @DrawableRes
    int getBusyIcon();
}
