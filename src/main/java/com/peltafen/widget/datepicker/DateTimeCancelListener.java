/*
 * Cancel handler for SlideDateTimeDialog: it calls onCancel on that class's static listener when
 * one is set, then dismisses the owning dialog.
 */
package com.peltafen.widget.datepicker;

import android.view.View;

class DateTimeCancelListener implements View.OnClickListener {
    final SlideDateTimeDialog owner;

    DateTimeCancelListener(SlideDateTimeDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        if (SlideDateTimeDialog.listener != null) {
            SlideDateTimeDialog.listener.onCancel();
        }
        owner.dismiss();
    }
}
