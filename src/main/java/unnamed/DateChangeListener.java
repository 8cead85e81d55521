/*
 * Takes the date and time chosen in a DateTimePickerDialog, stores it on the owner's owner and
 * writes its formatted form into the owner's view.
 */
package unnamed;

import java.util.Calendar;

class DateChangeListener implements DateTimePickerDialog.OnDateTimeSelectedListener {
    final ConfigValueClickListener owner;

    DateChangeListener(ConfigValueClickListener configValueClickListener) {
        this.owner = configValueClickListener;
    }

    // Stores the chosen time and shows it formatted
    @Override
    public void onDateTimeSelected(Calendar selectedTime) {
        owner.owner.toCalendar = selectedTime;
        owner.view.setText(owner.owner.formatDateTime(owner.owner.toCalendar));
    }

}
