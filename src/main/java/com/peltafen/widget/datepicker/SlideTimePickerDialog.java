/*
 * Shows a single time picker in a dialog, backed by a calendar that onCreate seeds from the
 * initial date. onActivityCreated then builds the views from that calendar. Picker changes go into
 * the calendar through DialogTimeChangedListener. AM/PM changes go through AmPmChangeListener,
 * which shifts the hour by 12 and calls onTimeSet. OK hands the calendar as a Date to the static
 * listener, Cancel calls its onCancel, and both dismiss. newInstance sets the shared static
 * listener, and onDestroy clears it only if this instance still owns it.
 */
package com.peltafen.widget.datepicker;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import com.peltafen.widget.ExtendedTextView;

import java.util.Calendar;
import java.util.Date;

import unnamed.R;

public class SlideTimePickerDialog extends DialogFragment implements TimeFragment.TimeChangedListener {

	public static final String TAG = "tagSlideDateTimeDialog";

	// Argument constants
	private final static String INITIAL_DATE_ARG = "initialDate";

	private final static String IS_24HOUR_ARG = "is24HourTime";

	// Data variables
	Calendar calendar; // calendar

	private Date initialDate;

	private boolean is24HourTime;

	// Listener for click events
	static SlideDateTimeListener listener;

	private SlideDateTimeListener ownListener;

	/**
	 * Package-visible so AmPmChangeListener can read and shift the current hour.
	 */
	TimePicker timePicker;

	/**
	 * Init views*/
	private void initViews(View v) {
		timePicker = (TimePicker) v.findViewById(R.id.time_picker);
		// Blocking descendant focus keeps the inner number fields from taking focus for typed
		// input.
		timePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
		timePicker.setIs24HourView(is24HourTime);
		// Values are set before the change listener is attached, so this seeding does not write
		// back into the calendar.
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
		timePicker.setOnTimeChangedListener(new DialogTimeChangedListener(this));
		setupAmPmPicker();
		ExtendedTextView okBtn = (ExtendedTextView) v.findViewById(R.id.ok_btn);
		okBtn.setOnClickListener(new OkClickListener(this));

		ExtendedTextView cancelButton = (ExtendedTextView) v.findViewById(R.id.cancel_btn);
		cancelButton.setOnClickListener(new CancelClickListener(this));

	}

	private void setupAmPmPicker() {
		// Attach the AM/PM listener if the picker's fourth inner child is a NumberPicker
		ViewGroup vg = (ViewGroup) timePicker.getChildAt(0);
		// Index 3 depends on the TimePicker's internal layout. If another view sits there, no
		// AM/PM listener is attached. If the first child is not a ViewGroup, the cast above
		// throws.
		View v = vg.getChildAt(3);
		if (v instanceof NumberPicker) {
			((NumberPicker) v).setOnValueChangedListener(new AmPmChangeListener(this));
		}
	}

	/**
	 * Read dialog arguments
	 */
	private void readArguments() {
		Bundle args = getArguments();
		is24HourTime = args.getBoolean(IS_24HOUR_ARG);
		initialDate = (Date) args.getSerializable(INITIAL_DATE_ARG);
	}

	@Override
	public void onTimeSet(int hour, int minute) {
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Runs after onCreateView has returned the view and after onCreate has built the calendar
		// that initViews reads.
		initViews(getView());
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// With no listener registered the dialog is only cancelled.
		if (listener != null) {
			listener.onCancel();
		} else {
			super.onCancel(dialog);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRetainInstance(true);

		readArguments();
		// Initialize calendar
		calendar = Calendar.getInstance();
		calendar.setTime(initialDate);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflating through a Holo Light wrapper styles the picker by that theme, whatever theme
		// the activity uses.
		ContextThemeWrapper w = new ContextThemeWrapper(getActivity(),
				android.R.style.Theme_Holo_Light);
		inflater = inflater.cloneInContext(w);
		View v = inflater.inflate(R.layout.picker_time_view, container, false);
		return v;
	}

	@Override
	public void onDestroy() {
		if (listener == ownListener) {
			listener = null;
		}
		// Dropping the reference lets the listener be collected even when the static field was
		// already taken over by another dialog.
		ownListener = null;
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		// Fix to setSetRetainInstance with dialog
		if (getDialog() != null && getRetainInstance()) {
			getDialog().setDismissMessage(null);
		}
		super.onDestroyView();
	}

	/**
	 * Creates a new instance of SlideTimePickerDialog
	 */
	public static SlideTimePickerDialog newInstance(SlideDateTimeListener listener, Date initialDate,
			boolean is24HourTime) {
		// The last created time dialog's listener wins, since every instance shares this field.
		SlideTimePickerDialog.listener = listener;
		SlideTimePickerDialog frag = new SlideTimePickerDialog();
		frag.ownListener = listener;
		Bundle args = new Bundle();
		args.putBoolean(IS_24HOUR_ARG, is24HourTime);
		args.putSerializable(INITIAL_DATE_ARG, initialDate);
		frag.setArguments(args);
		frag.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		return frag;
	}

}
