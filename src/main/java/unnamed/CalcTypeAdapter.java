package unnamed;

import android.widget.ArrayAdapter;

/**
 * The way types of DebugManualTripFragment's calc-type spinner; LocationSimulator acts on the
 * chosen one.
 */
class CalcTypeAdapter extends ArrayAdapter<WayType> {

    CalcTypeAdapter(DebugManualTripFragment owner) {
        super(owner.activity, android.R.layout.simple_spinner_item, WayType.values());
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
