/*
 * Copies each picked date into the dialog's calendar. Only year, month and day change, so the time
 * of day from the initial date is kept.
 */
package com.peltafen.widget.datepicker;

import android.widget.DatePicker;

class DatePickerDateListener implements DatePicker.OnDateChangedListener {
    final DateTimeDialog dialog;

    DatePickerDateListener(DateTimeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int day) {
        dialog.calendar.set(year, monthOfYear, day);
    }
}
