/*
 * OK handler for SlideDateTimeDialog: it sends the owner's calendar time as a new Date to that
 * class's static listener when set, then dismisses the owner.
 */
package com.peltafen.widget.datepicker;

import android.view.View;

import java.util.Date;

class DateTimeOkListener implements View.OnClickListener {
    final SlideDateTimeDialog owner;

    DateTimeOkListener(SlideDateTimeDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        if (SlideDateTimeDialog.listener != null) {
            SlideDateTimeDialog.listener.onDateTimeSet(new Date(owner.calendar.getTimeInMillis()));
        }
        owner.dismiss();
    }
}
