package com.peltafen.widget.datepicker;

import android.view.View;

/** Click listener for Cancel button. Notifies the listener that picking was cancelled */
class CancelClickListener implements View.OnClickListener {

    final SlideTimePickerDialog dialog;

    CancelClickListener(SlideTimePickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Reads the static listener. dismiss() does not trigger the dialog's onCancel, so onCancel
        // is reported once.
        if (SlideTimePickerDialog.listener != null) {
            SlideTimePickerDialog.listener.onCancel();
        }
        dialog.dismiss();
    }
}
