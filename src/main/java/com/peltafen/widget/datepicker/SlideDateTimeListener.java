package com.peltafen.widget.datepicker;

import java.util.Date;

/**
 * 
 * Listener for click event
 */
public abstract class SlideDateTimeListener {

	/**
	 * Called when user clicks "Set" button date
	 * 
	 * @param date
	 */
	public abstract void onDateTimeSet(Date date);

	/**
	 * Called when user clicks "Cancel" button
	 */
	public void onCancel() {
	}
}
