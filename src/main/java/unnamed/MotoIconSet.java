/*
 * Returns one fixed drawable resource id for each of the busy, marker and menu icons that IconSet
 * asks for, and keeps no state.
 */
package unnamed;

import androidx.annotation.DrawableRes;

public class MotoIconSet implements IconSet {
    public MotoIconSet() {
    }

    @Override
    @DrawableRes
    public int getBusyIcon() {
        return R.drawable.ic_busy_moto;
    }

    @Override
    @DrawableRes
    public int getMarkerIcon() {
        return R.drawable.ic_marker_motobike;
    }

    @Override
    @DrawableRes
    public int getMenuIcon() {
        return R.drawable.ic_menu_book_moto;
    }
}
