/*
 * Click handler that shows, in a dialog, the great-circle distance between the device's tracked
 * location and the last stored vehicle position.
 */
package unnamed;

import android.view.View;
import com.google.maps.android.SphericalUtil;

/**
 * Hiển thị khoảng cách so với xe (ValueListFragment)
 *
 * @see ValueListFragment
 */
class DistanceClickListener implements View.OnClickListener {
    final ValueListFragment owner;

    DistanceClickListener(ValueListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Without a tracked location there is nothing to measure, so the click does nothing.
        if (AppUtils.isEmptyLatLng(LocationTracker3.getInstance().location)) {
            return;
        }
        // SphericalUtil returns metres along the sphere between the two points.
        double distance = SphericalUtil.computeDistanceBetween(LocationTracker3.getInstance().location, AppConfig.getInstance().lastLatLng);
        SimpleDialog dialog = new SimpleDialog(MiscUtil.newBuilder("Khoảng cách so với xe:").append(AppUtils.formatDistanceKm((float) distance)).toString());
        owner.activity.showDialogInstance(dialog);
    }
}
