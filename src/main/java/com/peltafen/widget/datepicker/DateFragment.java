/*
 * Fragment that shows a date picker seeded from its arguments and reports each change to its
 * target fragment. newInstance packs year, month, day and optional min and max dates into the
 * arguments. onCreateView reads them back, inflates the picker under a Holo Light theme and wires
 * it to a FragmentDateListener.
 */
package com.peltafen.widget.datepicker;

import android.content.Context;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import androidx.fragment.app.Fragment;

import java.util.Date;

import unnamed.R;

public class DateFragment extends Fragment {
    private CustomDatePicker picker;
    DateChangedListener listener;

    public interface DateChangedListener {
        void onDateSet(int year, int month, int day);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The target fragment must implement DateChangedListener. A null target passes the
            // cast and leaves listener null.
            listener = (DateChangedListener) getTargetFragment();
        } catch (ClassCastException ex) {
            throw new ClassCastException("Calling fragment must implement DateFragment.DateChangedListener interface");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int day = getArguments().getInt("day");
        int month = getArguments().getInt("month");
        int year = getArguments().getInt("year");
        Date minDate = (Date) getArguments().getSerializable("minDate");
        Date maxDate = (Date) getArguments().getSerializable("maxDate");

        // The inflater is cloned onto a Holo Light theme wrapper, so the picker's look does not
        // depend on the host activity's theme.
        Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light);
        LayoutInflater localInflater = inflater.cloneInContext(contextThemeWrapper);
        View v = localInflater.inflate(R.layout.picker_date_custom, container, false);

        picker = v.findViewById(R.id.datePicker);
        picker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
        // month goes straight to DatePicker.init, which counts months from 0 (January is 0).
        picker.init(year, month, day, new FragmentDateListener(this));

        // Both bounds are optional; a null bound leaves the picker's default range on that side.
        if (minDate != null) picker.setMinDate(minDate.getTime());
        if (maxDate != null) picker.setMaxDate(maxDate.getTime());

        return v;
    }

    public static final DateFragment newInstance(int year, int month, int day, Date minDate, Date maxDate) {
        DateFragment fragment = new DateFragment();

        Bundle arguments = new Bundle();
        arguments.putInt("day", day);
        arguments.putInt("month", month);
        arguments.putInt("year", year);
        arguments.putSerializable("minDate", minDate);
        arguments.putSerializable("maxDate", maxDate);

        fragment.setArguments(arguments);
        return fragment;
    }
}
