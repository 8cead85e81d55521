/*
 * Date-picker callback for a LogFileLoadFragment: the chosen Calendar becomes the fragment's
 * toCalendar and is shown in the given text view through the fragment's formatDate.
 */
package unnamed;

import com.peltafen.widget.ExtendedTextView;

import java.util.Calendar;

class CalendarSelectListener implements DateTimePickerDialog.OnDateTimeSelectedListener {
	final LogFileLoadFragment owner;
	final ExtendedTextView dateView;
	CalendarSelectListener(LogFileLoadFragment owner, ExtendedTextView dateView) {
		super();
		this.owner = owner;
		this.dateView = dateView;
	}
	@Override
	public void onDateTimeSelected(Calendar newDate) {
		this.owner.toCalendar = newDate;
		this.dateView.setText(owner.formatDate(owner.toCalendar));
	}
}
