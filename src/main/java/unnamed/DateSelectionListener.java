/*
 * Takes a date-time picker result and writes it into the owning log-file fragment as its start
 * date, then refreshes that fragment's date label.
 */
package unnamed;

import android.widget.TextView;

import java.util.Calendar;

class DateSelectionListener implements DateTimePickerDialog.OnDateTimeSelectedListener {
  final LogFileLoadFragment owner;

  DateSelectionListener(LogFileLoadFragment owner) {
    this.owner = owner;
  }

  @Override
  public void onDateTimeSelected(Calendar calendar) {
    // The Calendar is stored before formatting, so the label always shows the value the fragment
    // holds.
    owner.fromCalendar = calendar;
    TextView view = owner.fromDateView;
    view.setText(owner.formatDate(owner.fromCalendar));
  }
}
