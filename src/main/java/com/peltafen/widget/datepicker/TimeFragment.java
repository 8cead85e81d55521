package com.peltafen.widget.datepicker;

import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;

import unnamed.R;

/**
 * Fragment for time picker dialog.
 */
public class TimeFragment extends Fragment {

	// Listener for time changes
	TimeChangedListener listener;

	private TimePicker timePicker;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// A missing target gives a null listener rather than a ClassCastException, since
			// casting null succeeds.
			listener = (TimeChangedListener) getTargetFragment();
		} catch (ClassCastException e) {
			throw new ClassCastException("Calling fragment must implement TimeFragment.TimeChangedListener interface");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Keys must match those written in newInstance.
		int hour = getArguments().getInt("hour");
		int minute = getArguments().getInt("minute");

		ContextThemeWrapper w = new ContextThemeWrapper(getActivity(),
				android.R.style.Theme_Holo_Light);
		inflater = inflater.cloneInContext(w);
		View v = inflater.inflate(R.layout.picker_time_custom, container, false);

		timePicker = (TimePicker) v.findViewById(R.id.timePicker);
		// Blocking descendant focus keeps the soft keyboard from opening on the inner fields.
		timePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);

		// Setup listener
		timePicker.setOnTimeChangedListener(new FragmentTimeChangedListener(this));

		// Initialize date
		timePicker.setIs24HourView(true);
		// The view is always 24-hour, so hour is taken as 0-23, as given by HOUR_OF_DAY. The
		// listener is attached before these calls, so they can report the starting time back to
		// the dialog, where it equals the calendar's value.
		timePicker.setCurrentHour(hour);
		timePicker.setCurrentMinute(minute);

		return v;
	}

	/**
	 * Create a new instance for TimeFragment
	 */
	public static final TimeFragment newInstance(int hour, int minute, boolean is24HourTime) {
		TimeFragment f = new TimeFragment();
		Bundle args = new Bundle();
		args.putInt("hour", hour);
		args.putInt("minute", minute);
		args.putBoolean("is24HourTime", is24HourTime);
		f.setArguments(args);
		return f;
	}

	/**
	 * Callback interface for time set
	 * 
	 */
	public interface TimeChangedListener {

		/**
		 * Method called when time is set
		 * 
		 * @param hour - Hour set by time picker
		 * @param minute - Minute set by time picker
		 */
		public void onTimeSet(int hour, int minute);
	}
}
