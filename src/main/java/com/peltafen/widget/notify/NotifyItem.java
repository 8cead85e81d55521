/*
 * One notification entry with public fields; entries order by sortTime through compareTo, and
 * create builds an entry for a message with both times set to now and status IN_TRIP.
 */
package com.peltafen.widget.notify;

import android.view.View;

import unnamed.AppUtils;
import unnamed.UiUtils;

public class NotifyItem implements Comparable<NotifyItem> {
	public enum TimeSource {
		SERVER_REAL_TIME, COUNT_FIRST_REQUEST
	}

	public enum TripStatus {
		NONE, OUT_TRIP, IN_TRIP
	}

	public long timestamp;
	public int priority;
	public long sortTime;
	public TripStatus status = TripStatus.NONE;
	public TimeSource timeSource = TimeSource.SERVER_REAL_TIME;
	public int id;

	public int type;

	public String text;
	public String subtitle;
	public String extra;
	public boolean read = false;

	public View.OnClickListener clickListener;

	@Override
	public int compareTo(NotifyItem another) {
		return AppUtils.compareNumbers(sortTime, another.sortTime);
	}

	public static NotifyItem create(String msg) {
		NotifyItem item = new NotifyItem();
		item.timestamp = System.currentTimeMillis();
		// HTML is parsed and reduced to plain text here, so stored text carries no markup.
		item.text = UiUtils.fromHtmlCompat(msg).toString();
		item.sortTime = System.currentTimeMillis();
		item.status = TripStatus.IN_TRIP;
		return item;
	}
}
