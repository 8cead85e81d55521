package unnamed;

import com.peltafen.base.base.BaseActivity;

/**
 * Tells the driver that location is off; its button opens the location settings.
 */
public class LocationAlertDialog extends SimpleDialog {

    public LocationAlertDialog(final BaseActivity activity) {
        super(activity, R.string.location_mode_gps_alert_v2, view -> UiUtils.openLocationSettings(activity));
        setButtonText(R.string.btn_setting);
    }
}
