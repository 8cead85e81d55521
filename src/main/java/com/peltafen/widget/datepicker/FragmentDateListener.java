/*
 * Forwards each date change from the picker to the owning DateFragment's listener, passing year,
 * zero-based month and day unchanged.
 */
package com.peltafen.widget.datepicker;

import android.widget.DatePicker;

class FragmentDateListener implements DatePicker.OnDateChangedListener {
    final DateFragment owner;

    FragmentDateListener(DateFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int month, int day) {
        owner.listener.onDateSet(year, month, day);
    }
}
