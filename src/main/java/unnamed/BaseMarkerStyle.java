/*
 * Gives the fixed drawables for the taxi: a menu icon, a blue taxi marker and a busy icon.
 */
package unnamed;

import androidx.annotation.DrawableRes;

/**
 * The taxi's icons; other cars change the marker only.
 */
public class BaseMarkerStyle implements IconSet {

    @Override
    @DrawableRes
    public int getMenuIcon() {
        return R.drawable.ic_menu_book;
    }

    @Override
    @DrawableRes
    public int getMarkerIcon() {
        return R.drawable.ic_marker_blue_taxi;
    }

    @Override
    @DrawableRes
    public int getBusyIcon() {
        return R.drawable.ic_busy;
    }
}
