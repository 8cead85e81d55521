package com.peltafen.widget.datepicker;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.Date;

/**
 * 
 * The date picker fragment container, parameters initialze
 */
public class SlideDateTimePicker {

	/**
	 * Dialog types. Any value besides TYPE_TIME and TYPE_DATE shows the combined time and date
	 * dialog.
	 */
	public static final int TYPE_TIME = 0;

	public static final int TYPE_DATE = 1;

	public static final int TYPE_DATE_TIME = 2;

	/**
	 * Defaults to 0, which is TYPE_TIME, so a picker without setType shows the time-only dialog.
	 */
	private int dialogType;

	// Fragment manager that shows the dialog
	private FragmentManager fragmentManager;

	// Listener for click events
	private SlideDateTimeListener listener;

	// Data variables
	private Date initialDate;

	private boolean is24HourTime;

	private Date minDate;

	private Date maxDate;

	private int indicatorColor;

	/**
	 * Create a new date picker to display a slide time/date picker
	 * 
	 * @param fm - FragmentManager for current display
	 */
	public SlideDateTimePicker(FragmentManager fm) {
		// Remove existing dialog
		FragmentTransaction ft = fm.beginTransaction();
		// Any dialog already shown under the shared tag is removed when the picker is constructed,
		// not when show() runs. The commit is queued rather than run at once.
		Fragment prev = fm.findFragmentByTag(SlideDateTimeDialog.TAG);
		if (prev != null) {
			ft.remove(prev);
			ft.commit();
		}

		this.fragmentManager = fm;
	}

	/**
	 * Sets the listener
	 * 
	 * @param listener - Listener for click events
	 */
	public void setListener(SlideDateTimeListener listener) {
		this.listener = listener;
	}

	/**
	 * Set maximum date that can be picked
	 * 
	 * @param maxDate - Date to set
	 */
	public void setMaxDate(Date maxDate) {
		this.maxDate = maxDate;
	}

	/**
	 * Set minimum date that can be picked
	 * 
	 * @param minDate - Date to set
	 */
	public void setMinDate(Date minDate) {
		this.minDate = minDate;
	}

	/**
	 * Sets the date shown by default
	 */
	public void setInitialDate(Date initialDate) {
		this.initialDate = initialDate;
	}

	/**
	 * Sets the dialog type: TYPE_TIME, TYPE_DATE or TYPE_DATE_TIME
	 */
	public void setType(int type) {
		this.dialogType = type;
	}

	/**
	 * Sets the time picker to 24 hour mode if true, 12 hour mode if false
	 */
	public void set24HourTime(boolean is24HourTime) {
		this.is24HourTime = is24HourTime;
	}

	/**
	 * Sets the indicator color
	 * @param indicatorColor - Color of the indicator
	 */
	public void setIndicatorColor(int indicatorColor) {
		this.indicatorColor = indicatorColor;
	}

	/**
	 * Shows the date picker dialog
	 */
	public void show() {
		// A listener is required; show() throws NullPointerException without one.
		if (listener != null) {
			// Defaults to the current time at show(), not at construction, because every dialog
			// calls calendar.setTime on this value.
			if (initialDate == null)
				setInitialDate(new Date());
			if (dialogType == TYPE_DATE) {
				// Gets only the date bounds, without 24-hour mode or indicator color.
				DateTimeDialog addNewFragment = DateTimeDialog.newInstance(listener, initialDate, minDate, maxDate);
				addNewFragment.show(fragmentManager, SlideDateTimeDialog.TAG);
			} else if (dialogType == TYPE_TIME) {
				// The time-only dialog takes no date bounds.
				SlideTimePickerDialog addNewFragment = SlideTimePickerDialog.newInstance(listener, initialDate,
						is24HourTime);
				addNewFragment.show(fragmentManager, SlideDateTimeDialog.TAG);
			} else {
				// Only this dialog receives indicatorColor.
				SlideDateTimeDialog addNewFragment = SlideDateTimeDialog.newInstance(listener, initialDate, minDate,
						maxDate, is24HourTime, indicatorColor);

				addNewFragment.show(fragmentManager, SlideDateTimeDialog.TAG);

			}
		} else {
			throw new NullPointerException("Attempting to bind null listener to SlideDateTimePicker");
		}
	}

	

	/**
	 * Builder for SliDateTimePicker class
	 *
	 * 
	 */
	public static class Builder {

		// Fragment manager that shows the dialog
		private FragmentManager fragmentManager;

		// Listener for click events
		private SlideDateTimeListener listener;

		// Data variables
		private Date minDate;

		private Date maxDate;

		private Date initialDate;

		private boolean is24HourTime;

		private int indicatorColor;

		/**
		 * Defaults to 0 (TYPE_TIME) unless setType is called.
		 */
		private int dialogType;

		/**
		 * Create a new date picker to display a slide time/date picker
		 * 
		 * @param fm - FragmentManager for current display
		 */
		public Builder(FragmentManager fm) {
			fragmentManager = fm;
		}

		/**
		 * @param listener - Listener for click events
		 * @return This builder
		 */
		public Builder setListener(SlideDateTimeListener listener) {
			this.listener = listener;
			return this;
		}

		public Builder setType(int type) {
			this.dialogType = type;
			return this;
		}

		/**
		 * @param minDate - Minimum date of the date picker dialog
		 * @return This Builder
		 */
		public Builder setMinDate(Date minDate) {
			this.minDate = minDate;
			return this;
		}

		/**
		 * Sets the date to be shown by default
		 *
		 * @param initialDate - Date to display upon opening the dialog
		 * @return This Builder
		 */
		public Builder setInitialDate(Date initialDate) {
			this.initialDate = initialDate;
			return this;
		}

		/**
		 * @param maxDate - Maximum date of the date picker dialog
		 * @return This Builder
		 */
		public Builder setMaxDate(Date maxDate) {
			this.maxDate = maxDate;
			return this;
		}

		/**
		 * Sets the time picker to 24 hour mode if true, 12 hour mode if false
		 * 
		 * @param is24HourTime
		 * @return This Builder
		 */
		public Builder set24HourTime(boolean is24HourTime) {
			this.is24HourTime = is24HourTime;
			return this;
		}

		/**
		 * 
		 * set bottom indicator color
		 * 
		 * 
		 * @param indicatorColor
		 * @return This Builder
		 */
		public Builder setIndicatorColor(int indicatorColor) {
			this.indicatorColor = indicatorColor;
			return this;
		}

		/**
		 * Return SlideDateTimePicker with given parameters
		 * 
		 * @return new instance of SlideDateTimePicker
		 */
		public SlideDateTimePicker build() {
			// Building runs the constructor, which removes an existing dialog straight away.
			SlideDateTimePicker pick = new SlideDateTimePicker(fragmentManager);
			pick.setListener(listener);
			pick.setInitialDate(initialDate);
			pick.setMinDate(minDate);
			pick.setMaxDate(maxDate);
			pick.set24HourTime(is24HourTime);
			pick.setIndicatorColor(indicatorColor);
			pick.setType(dialogType);
			return pick;
		}
	}
}
