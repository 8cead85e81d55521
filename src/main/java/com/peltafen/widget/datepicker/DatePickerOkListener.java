/*
 * OK button handler for DateTimeDialog: it passes the calendar's current moment as a new Date to
 * the shared static listener, if any, then dismisses the dialog.
 */
package com.peltafen.widget.datepicker;

import android.view.View;

import java.util.Date;

class DatePickerOkListener implements View.OnClickListener {
    final DateTimeDialog dialog;

    DatePickerOkListener(DateTimeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        if (DateTimeDialog.listener != null) {
            DateTimeDialog.listener.onDateTimeSet(new Date(dialog.calendar.getTimeInMillis()));
        }
        dialog.dismiss();
    }
}
