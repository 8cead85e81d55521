/*
 * Shows a two-page dialog, with a time page and a date page in a tabbed ViewPager, over a calendar
 * seeded from the initial date argument. Each page is a child fragment built from the calendar's
 * current fields. Each page reports changes back through onTimeSet or onDateSet because this
 * dialog is set as its target fragment. The listener that receives the result lives in a static
 * field shared by all instances. newInstance sets that field, and onDestroy clears it only while
 * this instance still owns it.
 */
package com.peltafen.widget.datepicker;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.peltafen.widget.ExtendedTextView;

import java.util.Calendar;
import java.util.Date;

import unnamed.R;

/**
 * 
 * Time slide fragment container
 */
public class SlideDateTimeDialog extends DialogFragment implements TimeFragment.TimeChangedListener, DateFragment.DateChangedListener {

	/**
	 * Same string as SlideTimePickerDialog.TAG; SlideDateTimePicker shows every dialog type under
	 * this tag and removes an earlier one by it.
	 */
	public static final String TAG = "tagSlideDateTimeDialog";

	/**
	 * Tab positions are used both by getItem and setTabText, so these values fix the page order:
	 * time first, date second.
	 */
	public static final int TIME_TAB = 0;

	public static final int DATE_TAB = 1;

	// Argument constants
	private final static String INITIAL_DATE_ARG = "initialDate";

	private final static String IS_24HOUR_ARG = "is24HourTime";

	private final static String MIN_DATE_ARG = "minDate";

	private final static String MAX_DATE_ARG = "maxDate";

	private final static String INDICATOR_COLOR_ARG = "indicatorColor";

	// Data variables
	Calendar calendar; // calendar

	/**
	 * Only used in onCreate to seed the calendar.
	 */
	private Date initialDate;

	/**
	 * Minimum and maximum are passed to DateFragment; this class applies no range check of its
	 * own.
	 */
	private Date minDate;

	private Date maxDate;

	private boolean is24HourTime;

	// Listener for click events
	static SlideDateTimeListener listener;

	/**
	 * The listener this instance put into the static field. onDestroy compares against it so that
	 * a newer dialog's listener is not cleared.
	 */
	private SlideDateTimeListener ownListener;

	// Tabs
	private SlidingTabLayout slidingTabLayout;

	/**
	 * Init views
	 */
	private void initViews(View v) {
		ViewPager pager = (CustomViewPager) v.findViewById(R.id.viewPager);
		slidingTabLayout = (SlidingTabLayout) v.findViewById(R.id.slidingTabLayout);
		// The child fragment manager makes the pages children of this dialog, so their lifetime
		// follows it.
		pager.setAdapter(new SlidePagerAdapter(getChildFragmentManager()));
		slidingTabLayout.setCustomTabView(R.layout.picker_tab_view, R.id.tabText);
		slidingTabLayout.setViewPager(pager);
		ExtendedTextView okBtn = (ExtendedTextView) v.findViewById(R.id.ok_btn);
		okBtn.setOnClickListener(new DateTimeOkListener(this));
		
		ExtendedTextView cancelButton = (ExtendedTextView) v.findViewById(R.id.cancel_btn);
		cancelButton.setOnClickListener(new DateTimeCancelListener(this));
		slidingTabLayout.setTabText(TIME_TAB, getString(R.string.book_time_title));
		slidingTabLayout.setTabText(DATE_TAB, getString(R.string.book_date_title));
	}

	/**
	 * Read dialog arguments
	 */
	private void readArguments() {
		// Arguments come from newInstance; a fragment created any other way has no bundle, and
		// this read fails.
		Bundle args = getArguments();
		is24HourTime = args.getBoolean(IS_24HOUR_ARG);
		initialDate = (Date) args.getSerializable(INITIAL_DATE_ARG);
		minDate = (Date) args.getSerializable(MIN_DATE_ARG);
		maxDate = (Date) args.getSerializable(MAX_DATE_ARG);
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
		// Keeping the instance across configuration changes preserves the calendar and the picked
		// values without saving state.
		this.setRetainInstance(true);

		readArguments();
		// Initialize calendar
		calendar = Calendar.getInstance();
		// A null initial date would fail here; SlideDateTimePicker.show substitutes the current
		// date when none was given.
		calendar.setTime(initialDate);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.picker_slide_view, container);

		initViews(v);

		return v;
	}

	@Override
	public void onDestroy() {
		if (listener == ownListener) {
			listener = null;
		}
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		// Fix to setSetRetainInstance with dialog
		if (getDialog() != null && getRetainInstance()) {
			// Clearing the dismiss message stops the retained fragment's dialog from dismissing
			// itself when its view is torn down during recreation.
			getDialog().setDismissMessage(null);
		}
		super.onDestroyView();
	}

	/**
	 * Creates a new instance of SlideDateTimeDialog
	 */
	public static SlideDateTimeDialog newInstance(SlideDateTimeListener listener, Date initialDate, Date minDate,
			Date maxDate, boolean is24HourTime, int indicatorColor) {
		// The static field is overwritten by every new instance, so the most recently created
		// dialog's listener is the one that gets called.
		SlideDateTimeDialog.listener = listener;
		SlideDateTimeDialog frag = new SlideDateTimeDialog();
		frag.ownListener = listener;
		Bundle args = new Bundle();
		args.putBoolean(IS_24HOUR_ARG, is24HourTime);
		args.putSerializable(INITIAL_DATE_ARG, initialDate);
		args.putSerializable(MIN_DATE_ARG, minDate);
		args.putSerializable(MAX_DATE_ARG, maxDate);
		args.putInt(INDICATOR_COLOR_ARG, indicatorColor);
		frag.setArguments(args);
		// Theme 0 keeps the default dialog theme; only the title bar is removed.
		frag.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		return frag;
	}

	// Adapter to control ViewPager
	private class SlidePagerAdapter extends FragmentPagerAdapter {

		/**
		 * FragmentPagerAdapter calls getItem only when a page has not been created yet, so later
		 * calendar changes do not rebuild the pages.
		 */
		public SlidePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			switch (position) {
			case TIME_TAB:
				// The page starts from the calendar's hour and minute at the moment it is created.
				TimeFragment fragment = TimeFragment.newInstance(calendar.get(Calendar.HOUR_OF_DAY),
						calendar.get(Calendar.MINUTE), is24HourTime);
				// The target fragment is how TimeFragment.onCreate finds this dialog and casts it
				// to TimeChangedListener.
				fragment.setTargetFragment(SlideDateTimeDialog.this, 100);
				return fragment;
			case DATE_TAB:
				DateFragment dateFragment = DateFragment.newInstance(calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), minDate, maxDate);
				dateFragment.setTargetFragment(SlideDateTimeDialog.this, 200);
				return dateFragment;
				
			}
			// getCount returns 2, so the pager never asks for any other position.
			return null;
		}

		@Override
		public int getCount() {
			return 2;
		}

	}

	/**
	 * Callback for TimeFragment
	 */
	@Override
	public void onTimeSet(int hour, int minute) {
		// The tab title is reset to its fixed string; it does not show the chosen time.
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		slidingTabLayout.setTabText(TIME_TAB, getString(R.string.book_time_title));
	}

	/**
	 * Callback for DateFragment
	 */
	@Override
	public void onDateSet(int year, int monthOfYear, int dayOfMonth) {
		// This overload leaves hour and minute unchanged; monthOfYear is zero-based, as Calendar
		// expects.
		calendar.set(year, monthOfYear, dayOfMonth);
		slidingTabLayout.setTabText(DATE_TAB, getString(R.string.book_date_title));
	}
}
