/*
 * Cancel button handler for DateTimeDialog: it notifies the shared static listener if one is set,
 * then dismisses the dialog either way.
 */
package com.peltafen.widget.datepicker;

import android.view.View;

class DatePickerCancelListener implements View.OnClickListener {
    final DateTimeDialog dialog;

    DatePickerCancelListener(DateTimeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        if (DateTimeDialog.listener != null) {
            DateTimeDialog.listener.onCancel();
        }
        dialog.dismiss();
    }
}
