package com.peltafen.widget.datepicker;

import android.view.View;

import java.util.Date;

/** Click listener for Ok button. Simply return our internal calendar object */
class OkClickListener implements View.OnClickListener {

    final SlideTimePickerDialog dialog;

    OkClickListener(SlideTimePickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Sends a new Date holding the calendar's instant. It reads the static listener, so the
        // most recently registered one is notified.
        if (SlideTimePickerDialog.listener != null) {
            SlideTimePickerDialog.listener.onDateTimeSet(new Date(dialog.calendar.getTimeInMillis()));
        }
        dialog.dismiss();
    }
}
