/*
 * Dialog with a date picker and a 12-hour time picker. Select combines the chosen date and time
 * into a Calendar, hands it to the listener and closes the dialog. Cancel only closes it.
 * configureDialog wires both buttons to this object, and onClick tells them apart by view id.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;

import com.peltafen.base.base.BaseActivity;
import com.peltafen.base.base.SdkLevel;
import com.peltafen.widget.datepicker.CustomDatePicker;
import com.peltafen.widget.datepicker.CustomTimePicker;

import java.util.Calendar;

@SuppressLint("NewApi")
public class DateTimePickerDialog extends BaseDialog implements View.OnClickListener {
    private CustomDatePicker datePicker;
    private CustomTimePicker timePicker;
    private OnDateTimeSelectedListener listener;

    /**
     * The listener is stored without a null check, and Select calls it unconditionally.
     */
    public DateTimePickerDialog(BaseActivity activity, OnDateTimeSelectedListener listener) {
        super(activity, R.layout.date_time_picker_dialog, false, Gravity.CENTER);
        this.listener = listener;
    }

    /**
     * The layout must contain these ids with these view types, or the casts and setOnClickListener
     * calls fail.
     */
    @Override
    public void configureDialog(Dialog dialog) {
        datePicker = (CustomDatePicker) dialog.findViewById(R.id.dialog_date_picker);
        timePicker = (CustomTimePicker) dialog.findViewById(R.id.dialog_time_picker);
        timePicker.setIs24HourView(false);
        dialog.findViewById(R.id.dialog_select_btn).setOnClickListener(this);
        dialog.findViewById(R.id.dialog_cancel_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.dialog_cancel_btn) {
            dismiss();
        } else if (id == R.id.dialog_select_btn) {
            Calendar calendar = Calendar.getInstance();
            int hour;
            int minute;
            // getHour and getMinute are used from the SDK level this check tests for. Older
            // devices use getCurrentHour and getCurrentMinute.
            if (SdkLevel.isMarshmallowOrLater()) {
                hour = timePicker.getHour();
                minute = timePicker.getMinute();
            } else {
                hour = timePicker.getCurrentHour();
                minute = timePicker.getCurrentMinute();
            }
            // This five-argument set leaves seconds and milliseconds as Calendar.getInstance()
            // filled them in, so the result is not rounded to the minute.
            calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), hour, minute);
            this.listener.onDateTimeSelected(calendar);
            dismiss();
        }
    }

    public interface OnDateTimeSelectedListener {
        void onDateTimeSelected(Calendar calendar);
    }

    /**
     * Shows a toast and returns false when the time is earlier than now; a time equal to now
     * counts as not in the past.
     */
    private boolean isNotInPast(Calendar calendar) {
        if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
            Toaster.show(this.activity, Integer.valueOf(R.string.history_time_trip_alert));
            return false;
        } else {
            return true;
        }
    }
}
