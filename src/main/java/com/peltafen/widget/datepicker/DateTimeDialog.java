/*
 * Date-choosing dialog fragment. newInstance stores the callback in a static field shared with the
 * OK and cancel listeners, and passes the initial, minimum and maximum dates as arguments.
 * onCreate reads them and seeds a calendar, onCreateView inflates the layout, and
 * onActivityCreated binds the picker and buttons. The picker writes every change into the
 * calendar, and OK reports the calendar's time. The instance is retained across configuration
 * changes.
 */
package com.peltafen.widget.datepicker;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import com.peltafen.widget.ExtendedTextView;

import java.util.Calendar;
import java.util.Date;

import unnamed.R;

public class DateTimeDialog extends DialogFragment {
    public static final String TAG = "tagSlideDateTimeDialog";

    /**
     * Static so the click listeners can reach it; a later newInstance call overwrites it for every
     * open dialog.
     */
    static SlideDateTimeListener listener;

    /**
     * Records which callback this instance installed, so onDestroy clears the static field only if
     * no later dialog has replaced it.
     */
    private SlideDateTimeListener ownListener;

    Calendar calendar;

    private Date initialDate;
    private Date minDate;
    private Date maxDate;

    private void bindViews(View view) {
        DatePicker picker = view.findViewById(R.id.date_picker);
        picker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
        // Calendar months are zero-based, as DatePicker.init expects, so the values pass through
        // unchanged.
        picker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), new DatePickerDateListener(this));
        if (minDate != null) picker.setMinDate(minDate.getTime());
        if (maxDate != null) picker.setMaxDate(maxDate.getTime());
        ((ExtendedTextView) view.findViewById(R.id.ok_btn)).setOnClickListener(new DatePickerOkListener(this));
        ((ExtendedTextView) view.findViewById(R.id.cancel_btn)).setOnClickListener(new DatePickerCancelListener(this));
    }

    private void readArguments() {
        // Read arguments
        Bundle args = getArguments();
        initialDate     = (Date) args.getSerializable("initialDate");
        minDate         = (Date) args.getSerializable("minDate");
        maxDate         = (Date) args.getSerializable("maxDate");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs here because getView is non-null only after onCreateView has returned.
        bindViews(getView());
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Back press or outside touch lands here; with no listener registered it is only cancelled.
        if (listener != null) listener.onCancel();
        else super.onCancel(dialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        // Arguments must be read before the calendar is seeded. initialDate must be non-null,
        // because Calendar.setTime dereferences it.
        readArguments();
        calendar = Calendar.getInstance();
        calendar.setTime(initialDate);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light);
        LayoutInflater localInflater = inflater.cloneInContext(contextThemeWrapper);
        return localInflater.inflate(R.layout.picker_date_view, container, false);
    }

    @Override
    public void onDestroy() {
        if (listener == ownListener) listener = null;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // With a retained instance, clearing the dismiss message stops the dialog's teardown with
        // the old view from also dismissing the fragment.
        if (getDialog() != null && getRetainInstance()) getDialog().setDismissMessage(null);
        super.onDestroyView();
    }

    public static DateTimeDialog newInstance(SlideDateTimeListener l, Date initialDate, Date minDate, Date maxDate) {
        listener = l;

        DateTimeDialog dialog = new DateTimeDialog();
        dialog.ownListener = l;
        Bundle args = new Bundle();
        args.putSerializable("initialDate", initialDate);
        args.putSerializable("minDate", minDate);
        args.putSerializable("maxDate", maxDate);

        dialog.setArguments(args);
        dialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);

        return dialog;
    }
}
