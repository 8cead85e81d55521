/*
 * Lets the user pick a date range and trip types for the history list. newInstance must set
 * startDate and endDate before the view is built, because initContent fills both date pickers from
 * them and wires every button to onClick. Quick-range buttons go through selectLastDays in the
 * parent dialog, which sends an empty type list. The select button copies the pickers into the
 * same Calendar objects, validates them, and passes the selected zero-based types, shifted to
 * one-based bytes, to the listener. The type picker is a multi-choice alert whose helper listeners
 * edit selectedTypes and typeText directly.
 */
package com.peltafen.sdriver.history;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.peltafen.widget.ExtendedTextView;
import com.peltafen.widget.datepicker.CustomDatePicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import unnamed.R;
import unnamed.BaseDialogFragment;
import unnamed.HistoryFilterFragment;

public class HistoryFilterDialog extends HistoryDateRangeDialog implements View.OnClickListener {

    private CustomDatePicker fromDatePicker;
    private CustomDatePicker toDatePicker;
    /**
     * These are labels from R.array.history_type; the indexes in selectedTypes point into this
     * array.
     */
    String[] typeNames;
    TextView typeText;
    /**
     * Holds the zero-based indexes of the checked types, shared with TypeChoiceListener and
     * TypeSelectionConfirmListener.
     */
    List<Integer> selectedTypes = new ArrayList<>();

    @Override
    protected void initContent(View view) {
        // Initialize the quick selection buttons
        ExtendedTextView btnQuickSelect1 = view.findViewById(R.id.history_search_one_btn);
        btnQuickSelect1.setOnClickListener(this);
        ExtendedTextView btnQuickSelect2 = view.findViewById(R.id.history_search_two_btn);
        btnQuickSelect2.setOnClickListener(this);
        ExtendedTextView btnQuickSelect3 = view.findViewById(R.id.history_search_three_btn);
        btnQuickSelect3.setOnClickListener(this);

        typeNames = activity.getResources().getStringArray(R.array.history_type);

        //init date picker
        fromDatePicker = (CustomDatePicker) view.findViewById(R.id.from_date_picker);
        // startDate must be non-null here, or building the view throws.
        fromDatePicker.updateDate(startDate.get(Calendar.YEAR), startDate.get(Calendar.MONTH),
                startDate.get(Calendar.DAY_OF_MONTH));

        toDatePicker = (CustomDatePicker) view.findViewById(R.id.to_date_picker);
        toDatePicker.updateDate(endDate.get(Calendar.YEAR), endDate.get(Calendar.MONTH),
                endDate.get(Calendar.DAY_OF_MONTH));

        // Trip types
        typeText = view.findViewById(R.id.history_type);
        typeText.setOnClickListener(this);

        // Select button and cancel button
        Button btnSelect = view.findViewById(R.id.history_select_btn);
        btnSelect.setOnClickListener(this);
        Button btnCancel = view.findViewById(R.id.history_cancel_btn);
        btnCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        final int vid = v.getId();

        if (vid == R.id.history_select_btn) {
            // With no listener the dialog just closes without validating.
            if (listener != null) {
                // Retrieve all ranges
                startDate.set(fromDatePicker.getYear(), fromDatePicker.getMonth(),
                    fromDatePicker.getDayOfMonth());
                // The pickers write into the Calendar objects passed to newInstance, so the
                // caller's instances change too; the time of day is kept.
                endDate.set(toDatePicker.getYear(), toDatePicker.getMonth(),
                    toDatePicker.getDayOfMonth());

                if (!validateRange()) {
                    // Not valid, don't dismiss the dialog - need to back to the user
                    return;
                } else {
                    List<Byte> tripTypes = new ArrayList<>();
                    for (Integer selectedType : selectedTypes) {
                        // Index 0 becomes type 1; for example, selected {0, 2} sends the bytes [1,
                        // 3].
                        tripTypes.add((byte) (selectedType + 1));
                    }

                    listener.onFilterSelected(startDate, endDate, tripTypes);
                }
            }

            dismiss();
        } else if (vid == R.id.history_cancel_btn) {
            dismiss();
        } else if (vid == R.id.history_type) {
            // Trip type selection
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            // A null checked array shows every item unchecked; otherwise each saved index is
            // pre-checked, so {1} checks the second label.
            boolean[] typeChecked = new boolean[typeNames.length];
            if (selectedTypes.size() == 0) {
                typeChecked = null;
            } else {
                for (int i = 0; i < selectedTypes.size(); i++) {
                    typeChecked[selectedTypes.get(i)] = true;
                }
            }

            builder.setTitle(R.string.history_type_trip)
                    .setMultiChoiceItems(R.array.history_type, typeChecked, new TypeChoiceListener(this))
                    .setPositiveButton(R.string.history_ok, new TypeSelectionConfirmListener(this))
                    .setNegativeButton(R.string.history_cancel, new NoOpClickListener(this));

            // Passing true lets DialogShowListener enlarge the buttons on large screens.
            showDialog(builder, true);
        } else if (vid == R.id.history_search_one_btn) {
            // An offset of 0 days makes start and end both today.
            selectLastDays(TODAY_OFFSET);

        } else if (vid == R.id.history_search_two_btn) {
            selectLastDays(WEEK_DAYS);

        } else if (vid == R.id.history_search_three_btn) {
            // Covers 30 days back, which stays within the 31-day limit that validateRange
            // enforces.
            selectLastDays(MONTH_DAYS);

        }
    }

    /**
     * Factory method generating a new instance of the filter dialog
     *
     * @param startDate the start date
     * @param endDate   the end date
     * @param listener  the filter listener
     * @return the newly created dialog
     */
    public static HistoryFilterDialog newInstance(Calendar startDate, Calendar endDate, HistoryFilterFragment.OnFilterSelectedListener listener) {
        HistoryFilterDialog dialog = new HistoryFilterDialog();

        // The title and layout go in the default arguments, while the dates and listener are set
        // as plain fields.
        Bundle bundle = BaseDialogFragment.createDefaultArgs(R.string.history_time_trip, R.layout.dialog_date_history);
        dialog.startDate = startDate;
        dialog.endDate = endDate;
        dialog.listener = listener;
        dialog.setArguments(bundle);

        return dialog;
    }

    private void showDialog(AlertDialog.Builder builder, boolean largeText) {

        // Reads the font_headline dimension, which the show listener applies to the buttons and
        // rows.
        float textSize = activity.getResources().getDimension(R.dimen.font_headline);

        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogShowListener(this, largeText, textSize));
        dialog.show();
    }

}
