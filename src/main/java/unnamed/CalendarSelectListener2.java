/*
 * Takes a picked date-time, stores it as the holder fragment's fromCalendar, and then shows that
 * stored value, formatted by the fragment, in the fragment's date view.
 */
package unnamed;

import android.widget.TextView;

import java.util.Calendar;

class CalendarSelectListener2 implements DateTimePickerDialog.OnDateTimeSelectedListener {
    final CalendarPickerHolder holder;

    CalendarSelectListener2(CalendarPickerHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onDateTimeSelected(Calendar calendar) {
        this.holder.fragment.fromCalendar = calendar;
        TextView dateView = this.holder.fragment.dateView;
        dateView.setText(this.holder.fragment.formatDateTime(this.holder.fragment.fromCalendar));
    }
}
