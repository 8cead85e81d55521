/*
 * Writes every change from the dialog's time picker into the dialog's calendar, which the OK
 * listener later turns into the returned date.
 */
package com.peltafen.widget.datepicker;

import android.widget.TimePicker;

import java.util.Calendar;

/** Binds each time picker change to our internal calendar */
class DialogTimeChangedListener implements TimePicker.OnTimeChangedListener {

    final SlideTimePickerDialog dialog;

    DialogTimeChangedListener(SlideTimePickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onTimeChanged(TimePicker view, int hour, int minute) {
        // Only hour and minute change; day, month and year stay as set from the initial date.
        dialog.calendar.set(Calendar.HOUR_OF_DAY, hour);
        dialog.calendar.set(Calendar.MINUTE, minute);
    }
}
