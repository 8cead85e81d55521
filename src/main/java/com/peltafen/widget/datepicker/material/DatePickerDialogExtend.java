package com.peltafen.widget.datepicker.material;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Date dialog that changes one end of a date range: fromOrTo 0 edits the start date, 1 the end
 * date. On OK the whole range goes to the listener, the other end unchanged and the time of day
 * kept; the listener decides whether to accept it. With limitToToday the picker stops at today.
 */
public class DatePickerDialogExtend extends DialogFragment {

    public interface OnDateRangeSetListener {
        void onDateRangeSet(DatePickerDialogExtend view, Calendar startDate, Calendar endDate);
    }

    private OnDateRangeSetListener listener;
    private Calendar startDate;
    private Calendar endDate;
    private boolean limitToToday;
    private int fromOrTo;

    public static DatePickerDialogExtend newInstance(Activity activity, OnDateRangeSetListener listener, Calendar startDate,
                                                     Calendar endDate, boolean limitToToday, int fromOrTo) {
        DatePickerDialogExtend dialog = new DatePickerDialogExtend();
        dialog.listener = listener;
        // Copies, so the caller's calendars change only through the listener.
        dialog.startDate = (Calendar) startDate.clone();
        dialog.endDate = (Calendar) endDate.clone();
        dialog.limitToToday = limitToToday;
        dialog.fromOrTo = fromOrTo;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar shown = fromOrTo == 0 ? startDate : endDate;
        // A dialog that the system rebuilt after a restart has lost its range (and its listener).
        if (shown == null) {
            shown = Calendar.getInstance();
        }
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), new DateSetListener(),
                shown.get(Calendar.YEAR), shown.get(Calendar.MONTH), shown.get(Calendar.DAY_OF_MONTH));
        if (limitToToday) {
            dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        }
        return dialog;
    }

    private class DateSetListener implements DatePickerDialog.OnDateSetListener {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            if (listener == null) {
                return;
            }
            if (fromOrTo == 0) {
                startDate.set(year, month, dayOfMonth);
            } else {
                endDate.set(year, month, dayOfMonth);
            }
            listener.onDateRangeSet(DatePickerDialogExtend.this, startDate, endDate);
        }
    }
}
