package unnamed;

import androidx.annotation.DrawableRes;

/**
 * Supplies drawable resource IDs for map and menu icons.
 */
public class MapIconResources implements IconSet {

    @Override
    public
    @DrawableRes
    int getDefaultIcon() {
        return R.drawable2.ic_menu_book;
    }

    @Override
    public
    @DrawableRes
    int getTaxiIcon() {
        return R.drawable2.ic_marker_blue_taxi;
    }

    @Override
    public
    @DrawableRes
    int getAltBookIcon() {
        // Returns the same drawable as getDefaultIcon().
        return R.drawable2.ic_menu_book;
    }
}
