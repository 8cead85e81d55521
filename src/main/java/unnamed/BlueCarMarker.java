/*
 * Marker style that differs from the base style only by using the blue car icon resource.
 */
package unnamed;

import androidx.annotation.DrawableRes;

public class BlueCarMarker extends BaseMarkerStyle {
    @Override
    @DrawableRes
    public int getMarkerIcon() {
        return R.drawable.ic_marker_blue_car;
    }
}
