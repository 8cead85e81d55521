/*
 * Supplies fixed drawable resource ids for the icon set, with the menu and busy icons sharing one
 * drawable and the marker using another.
 */
package unnamed;

import androidx.annotation.DrawableRes;

public class MapIconResources implements IconSet {

    @Override
    public
    @DrawableRes
    int getMenuIcon() {
        return R.drawable.ic_menu_book;
    }

    @Override
    public
    @DrawableRes
    int getMarkerIcon() {
        return R.drawable.ic_marker_blue_taxi;
    }

    @Override
    public
    @DrawableRes
    int getBusyIcon() {
        return R.drawable.ic_menu_book;
    }
}
