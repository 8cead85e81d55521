/*
 * Lets the user pick a date and then a time on the schedule screen. A click shows a date picker
 * seeded from the fragment's shared calendar; its callback writes the date into that calendar and
 * then shows a time picker on the same calendar. The time callback writes the hour and minute,
 * shows the formatted result in the given TextView and stores the moment in the fragment's data as
 * server seconds.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import java.util.Calendar;

class DateTimePickerClickListener implements View.OnClickListener {
    final ScheduleFragment parentFragment;
    final TextView textView;

    DateTimePickerClickListener(ScheduleFragment parentFragment, TextView textView) {
        this.parentFragment = parentFragment;
        this.textView = textView;
    }

    @Override
    public void onClick(View v) {
        Calendar calendar = parentFragment.calendar;
        TextView timeView = textView;
        new ScheduleFragment.DatePickerFragment(calendar, (view, year, month, day) -> {
            // Calendar fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH. They are written to the
            // shared calendar before the time picker opens, so the time picker starts from the
            // chosen date.
            parentFragment.calendar.set(1, year);
            parentFragment.calendar.set(2, month);
            parentFragment.calendar.set(5, day);
            new ScheduleFragment.TimePickerFragment(parentFragment.calendar, (view1, hour, minute) -> {
                    // Fields 11 and 12 are HOUR_OF_DAY and MINUTE; seconds and milliseconds keep
                    // whatever the calendar already held.
                    parentFragment.calendar.set(11, hour);
                    parentFragment.calendar.set(12, minute);
                    timeView.setText(AppUtils.formatDateTime(parentFragment.calendar.getTimeInMillis()));
                    // The converted milliseconds are stored as whole seconds, and the division
                    // drops the remainder: 1,234,567,890,999 becomes 1,234,567,890.
                    parentFragment.data.scheduledTime = SessionStore.toServerTime(parentFragment.calendar.getTimeInMillis()) / 1000L;
            }).show(parentFragment.activity.getSupportFragmentManager(), "timePicker");
        }).show(parentFragment.activity.getSupportFragmentManager(), "datePicker");
    }
}
