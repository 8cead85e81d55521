/*
 * Forwards each hour and minute change from the fragment's time picker to the fragment's target
 * listener, without storing anything itself.
 */
package com.peltafen.widget.datepicker;

import android.widget.TimePicker;

class FragmentTimeChangedListener implements TimePicker.OnTimeChangedListener {
	final TimeFragment fragment;
	
    FragmentTimeChangedListener(TimeFragment fragment) {
        this.fragment = fragment;
    }
	@Override
	public void onTimeChanged(TimePicker picker, int hourOfDay, int minute) {
		fragment.listener.onTimeSet(hourOfDay, minute);
	}

}
