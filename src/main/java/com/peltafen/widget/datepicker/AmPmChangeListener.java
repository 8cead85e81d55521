package com.peltafen.widget.datepicker;

import android.widget.NumberPicker;

/**
 * Listener that shifts the time picker's hour by 12 when the am/pm picker is changed,
 * then updates the dialog's calendar.
 */
class AmPmChangeListener implements NumberPicker.OnValueChangeListener {

    final SlideTimePickerDialog dialog;

    AmPmChangeListener(SlideTimePickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // Value 1 moves AM hours up by 12 (9 becomes 21). Otherwise PM hours move down by 12 (15
        // becomes 3).
        if (picker.getValue() == 1) {
            if (dialog.timePicker.getCurrentHour() < 12) {
                dialog.timePicker.setCurrentHour(dialog.timePicker.getCurrentHour() + 12);
            }
        } else {
            if (dialog.timePicker.getCurrentHour() >= 12) {
                dialog.timePicker.setCurrentHour(dialog.timePicker.getCurrentHour() - 12);
            }
        }
        // Pushes the adjusted time into the calendar directly instead of waiting for the picker's
        // change callback.
        dialog.onTimeSet(dialog.timePicker.getCurrentHour(), dialog.timePicker.getCurrentMinute());
    }
}
