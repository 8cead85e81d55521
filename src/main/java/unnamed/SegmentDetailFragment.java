/*
 * Shows a trip's fare broken down by segment in a dialog: a totals block and a list of rows, each
 * with distance, distance money, wait time and wait money. newInstance stores the trip's segment
 * record in session. setupViews caches the activity, which bindTotals, the row builders and the
 * adapter read, so it must run before initContent. initContent picks the segment for the totals,
 * sets quotaMode and lists the rows that buildSegments returns. Segments are looked up by keys 0
 * to 3, and which of keys 2 and 3 exist decides which rows appear.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.StringRes;

import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.widget.ExtendedTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * session is set only by newInstance and is not kept in the arguments, so an instance recreated by
 * the system has none and closes.
 */
public class SegmentDetailFragment extends BaseDialogFragment {
	
	/**
	 * Stored distances are divided by this for display in km, e.g. 2500 becomes 2.5.
	 */
	protected static final float METERS_PER_KM = 1000.0f;

	private MainActivity activity;

	/**
	 * When true, every row and the totals show queueOutTime (clamped at 0) and queueTimePoint
	 * instead of the wait time and wait points. It is set in initContent from the totals segment.
	 */
	protected boolean quotaMode = false;

	protected DriverState.TripRecord session;

	@Override
	public void setupViews(View mainView) {
		activity = (MainActivity) getActivity();
	}

	@Override
	protected void initContent(View mainView) {
		if (session == null) {
			dismissAllowingStateLoss();
			return;
		}
		// The totals come from segment 2 when it exists, otherwise from the last segment. With
		// neither, bindTotals hides the totals block and quotaMode stays false.
		DriverState.TripSegment last = session.findSegment(2);
		if (last == null) {
			last = session.getLastSegment();
		}
		quotaMode = last != null && last.isInvalidQueue();
		bindTotals(mainView, last);
        List<SegmentItem> segments = buildSegments();
		TextView tvTitle = (ExtendedTextView) mainView.findViewById(R.id.segment_header_waittime_title);
		// The title reads invalidQueue from getLastSegment, not from the totals segment, so the
		// two can disagree when segment 2 exists. With no last segment, the layout's own title
		// stays.
		DriverState.TripSegment lastSegment = session.getLastSegment();
        if (lastSegment != null) {
        	tvTitle.setText(lastSegment.invalidQueue ? R.string.segment_header_wait_quota_time_money : R.string.segment_header_wait_time_money);
		}
        ListView listView = (ListView) mainView.findViewById(R.id.segment_detail_listview);
        listView.setAdapter(new SegmentAdapter(segments));
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the session and activity references so the destroyed fragment no longer holds the
		// trip record or the activity.
		session = null;
		activity = null;
	}

    /**
     * Rows appear in the order clock, long, off, back, skipping null ones. With neither segment 2
     * nor 3, only clock and long can appear (each needing segment 0 or 1). With segment 2 the off
     * and back rows appear, and with only segment 3 just the off row appears.
     */
    protected List<SegmentItem> buildSegments() {
		List<SegmentItem> segments = new ArrayList<>();
		SegmentItem clockSegment = buildClockSegment();
		if (clockSegment != null) {
			segments.add(clockSegment);
		}
		SegmentItem longSegment = buildLongSegment();
		if (longSegment != null) {
			segments.add(longSegment);
		}
		SegmentItem offSegment = buildOffSegment();
		if (offSegment != null) {
			segments.add(offSegment);
		}
		SegmentItem blackboxSegment = buildBackSegment();
		if (blackboxSegment != null) {
			segments.add(blackboxSegment);
		}
		return segments;
    }
	
    /**
     * Unlike the clock and off rows, which show end values, this row shows segment 2's own share
     * as end minus start, e.g. startDistance 4500 and end 6000 give 1.5 km. Wait values are
     * divided by 60, so 150 becomes 2.5.
     */
    protected SegmentItem buildBackSegment() {
    	DriverState.TripSegment segment = session.findSegment(2);
    	if (segment == null) {
    		return null;
    	}
		SegmentItem item = new SegmentItem();
    	item.headerRes = R.string.segment_back_header;
    	item.backgroundRes = R.color.segment_detail_back_header_bkg;
		item.distanceKm = (segment.getEndDistance() - segment.startDistance) / METERS_PER_KM;
		item.distanceMoney = segment.getEndPoint() - segment.startPoint;
    	if (quotaMode) {
        	int waitTime = segment.queueOutTime;
    		item.waitMinutes = (waitTime < 0 ? 0 : waitTime) / 60.0f;
    		item.waitMoney = segment.queueTimePoint;
    	} else {
    		item.waitMinutes = (segment.getEndWaitTime() - segment.startWaitTime) / 60.0f;
    		item.waitMoney = segment.getEndWaitPoints() - segment.startWaitPoints;
    	}
    	return item;
	}

    protected SegmentItem buildLongSegment() {
    	SegmentItem item = null;
    	DriverState.TripSegment offSegment = session.findSegment(3);
    	DriverState.TripSegment onSegment = session.findSegment(2);
    	// Quãng đường dài
		if (offSegment == null && onSegment == null) {
        	DriverState.TripSegment longSegment = session.findSegment(1);
			if (longSegment != null) {
				item = new SegmentItem();
		    	item.headerRes = R.string.segment_long_header;
		    	item.backgroundRes = R.color.segment_detail_long_header_bkg;
		    	DriverState.TripSegment onServiceSegment = session.findSegment(2);
		    	DriverState.TripSegment startSegment = session.findSegment(0);
		    	// Without segment 2, the row shows segment 1's end minus start. Otherwise the
		    	// distance is the gap from segment 0's end to segment 2's start, clamped at 0
		    	// (3000 to 4500 gives 1.5 km), and its money is priced by waitFare.
		    	if (onServiceSegment == null) {
		    		item.distanceKm = (longSegment.getEndDistance() - longSegment.startDistance) / METERS_PER_KM;
		    		item.distanceMoney = longSegment.getEndPoint() - longSegment.startPoint;
		    	} else {
		    		int longDistance = onServiceSegment.startDistance - startSegment.getEndDistance();
		    		float correctedDistance = longDistance < 0 ? 0 : longDistance;
					item.distanceKm = correctedDistance / METERS_PER_KM;
					item.distanceMoney = activity.fareCalculator.waitFare(correctedDistance);
		    	}
		    	if (quotaMode) {
                	int waitTime = longSegment.queueOutTime;
            		item.waitMinutes = (waitTime < 0 ? 0 : waitTime) / 60.0f;
            		item.waitMoney = longSegment.queueTimePoint;
            	} else {
            		item.waitMinutes = (longSegment.getEndWaitTime() - longSegment.startWaitTime) / 60.0f;
            		item.waitMoney = longSegment.getEndWaitPoints() - longSegment.startWaitPoints;
            	}
	    	}
    	}
    	return item;
    }

    protected SegmentItem buildOffSegment() {
    	SegmentItem item = null;
    	// Xe dừng
    	DriverState.TripSegment offSegment = session.findSegment(3);
    	DriverState.TripSegment onSegment = session.findSegment(2);
		// Segment 2 takes precedence: its start distance and start wait points are shown with zero
		// wait. Otherwise the row shows segment 3's end values as they stand, without subtracting
		// any start values.
		if (offSegment != null || onSegment != null) {
			boolean longDistance = false;
			if (session.findSegment(2) != null) {
				longDistance = true;
				onSegment = session.findSegment(2);
			}
			item = new SegmentItem();
	    	item.headerRes = R.string.segment_off_header;
	    	item.backgroundRes = R.color.segment_detail_short_header_bkg;
	    	if (longDistance) {
				item.distanceKm = onSegment.getStartDistance() / METERS_PER_KM;
	        	item.distanceMoney = onSegment.getStartWaitPoints();
	    		item.waitMinutes = 0;
	        	item.waitMoney = 0;
	    	} else {
				item.distanceKm = offSegment.getEndDistance() / METERS_PER_KM;
	        	item.distanceMoney = offSegment.getEndPoint();
		    	if (quotaMode) {
		        	int waitTime = offSegment.queueOutTime;
					item.waitMinutes = (waitTime < 0 ? 0.0f : waitTime) / 60.0f;
		    		item.waitMoney = offSegment.queueTimePoint;
		    	} else {
		    		item.waitMinutes = offSegment.getEndWaitTime() / 60.0f;
		    		item.waitMoney = offSegment.getEndWaitPoints();
		    	}
	    	}
		}
		return item;
    }

    protected SegmentItem buildClockSegment() {
    	SegmentItem item = null;
    	DriverState.TripSegment offSegment = session.findSegment(3);
    	DriverState.TripSegment onSegment = session.findSegment(2);
		// Shown only without segments 2 and 3, and only when segment 0 exists. Its header depends
		// on whether the service type is TAXI, and its values are segment 0's end values as they
		// stand.
		if (offSegment == null && onSegment == null) {
			DriverState.TripSegment startSegment = session.findSegment(0);
			if (startSegment != null) {
				item = new SegmentItem();
		    	item.headerRes = activity.getServiceType() == VehicleType.TAXI ? R.string.segment_clock_header : R.string.segment_clock_header_car;
		    	item.backgroundRes = R.color.segment_detail_short_header_bkg;
		    	item.distanceKm = startSegment.getEndDistance() / METERS_PER_KM;
		    	item.distanceMoney = startSegment.getEndPoint();
		    	if (quotaMode) {
		        	int waitTime = startSegment.queueOutTime;
		    		item.waitMinutes = (waitTime < 0 ? 0 : waitTime) / 60.0f;
		    		item.waitMoney = startSegment.queueTimePoint;
		    	} else {
		    		item.waitMinutes = startSegment.getEndWaitTime() / 60.0f;
		    		item.waitMoney = startSegment.getEndWaitPoints();
		    	}
			}
    	}
    	return item;
    }

	/**
	 * This is the only place that sets session. Only the title and layout resources go into the
	 * arguments through createDefaultArgs.
	 */
	public static SegmentDetailFragment newInstance(DriverState trip) {
		SegmentDetailFragment fragment = new SegmentDetailFragment();
		fragment.session = trip.getSegmentRecord();
		fragment.setArguments(createDefaultArgs(R.string.segment_detail_title, R.layout.passenger_segments_detail));
		return fragment;
	}

	/**
	 * One list row. The money fields are ints, and distance and wait are already converted to km
	 * and minutes by the builders.
	 */
	public static class SegmentItem {
		@StringRes
		public int headerRes;
		@ColorRes
		public int backgroundRes;
		public float distanceKm;
		public int distanceMoney;
		public float waitMinutes;
		public int waitMoney;
	}

	/**
	 * Holds a fixed list of rows built once in initContent. Its inflater comes from activity, so
	 * the adapter needs setupViews to have run.
	 */
	private class SegmentAdapter extends BaseAdapter {

		private List<SegmentItem> items;
		
		private LayoutInflater inflater;
		
		private SegmentAdapter(List<SegmentItem> items) {
			super();
			this.items = items;
			this.inflater = activity.getLayoutInflater();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public SegmentItem getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a row layout only when no recycled view is given, and keeps its text views in a
		 * ViewHolder tag so that reused rows skip findViewById. Every field is rewritten on each
		 * call.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
            SegmentItem statement = getItem(position);
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.passenger_segment_detail_item, parent, false);
                holder = new ViewHolder();
                holder.headerView = (ExtendedTextView) convertView.findViewById(R.id.segment_detail_header);
                holder.distanceView = (ExtendedTextView) convertView.findViewById(R.id.segment_detail_distace);
                holder.distanceMoneyView = (ExtendedTextView) convertView.findViewById(R.id.segment_detail_distace_money);
                holder.waitTimeView = (ExtendedTextView) convertView.findViewById(R.id.segment_detail_waittime);
                holder.waitMoneyView = (ExtendedTextView) convertView.findViewById(R.id.segment_detail_waittime_money);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.headerView.setText(statement.headerRes);
            holder.headerView.setBackgroundResource(statement.backgroundRes);
            holder.distanceView.setText(AppUtils.formatNumber(statement.distanceKm));
            holder.distanceMoneyView.setText(AppUtils.formatNumber(statement.distanceMoney));
            holder.waitTimeView.setText(AppUtils.formatNumber(statement.waitMinutes));
            holder.waitMoneyView.setText(AppUtils.formatNumber(statement.waitMoney));
            return convertView;
		}
		
	    private class ViewHolder {
	        private ExtendedTextView headerView;
	        private ExtendedTextView distanceView;
	        private ExtendedTextView distanceMoneyView;
	        private ExtendedTextView waitTimeView;
	        private ExtendedTextView waitMoneyView;
	    }		

	}

	/**
	 * Shows the totals from one segment's end values: distance in km, the end point passed through
	 * FareCalculator.roundUpBy, wait time in minutes clamped at 0, and wait money. quotaMode
	 * switches the wait values to queueOutTime and queueTimePoint. Only this total fee is rounded;
	 * the rows are not.
	 */
	private void bindTotals(View mainView, DriverState.TripSegment last) {
		if (last == null) {
			UiUtils.hideView(mainView.findViewById(R.id.segment_detail_total_layout));
			return;
		}

		ExtendedTextView distanceView = (ExtendedTextView) mainView.findViewById(R.id.segment_detail_total_distace);
		distanceView.setText(AppUtils.formatNumber(last.getEndDistance() / METERS_PER_KM));

		ExtendedTextView distanceMoneyView = (ExtendedTextView) mainView.findViewById(R.id.segment_detail_total_distace_money);
        int fee = last.getEndPoint();
        fee = FareCalculator.roundUpBy(activity.fareCalculator, fee);
		distanceMoneyView.setText(AppUtils.formatNumber(fee));

		float waitRaw = quotaMode ? last.queueOutTime : last.getEndWaitTime();
		float waitTimeValue = (waitRaw < 0 ? 0.0f : waitRaw) / 60.0f;
		ExtendedTextView waitTimeView = (ExtendedTextView) mainView.findViewById(R.id.segment_detail_total_waittime);
		waitTimeView.setText(AppUtils.formatNumber(waitTimeValue));

		int waitMoneyValue = quotaMode ? last.queueTimePoint : last.getEndWaitPoints();
		ExtendedTextView waitMoneyView = (ExtendedTextView) mainView.findViewById(R.id.segment_detail_total_waittime_money);
		waitMoneyView.setText(AppUtils.formatNumber(waitMoneyValue));
	}
	
}
