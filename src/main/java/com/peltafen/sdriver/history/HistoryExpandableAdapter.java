/*
 * Groups trip history items into day headers for an expandable list and binds each trip's time,
 * places, fare, note amount and status into a recycled row. addTrips builds two parallel
 * SparseArrays keyed by group index 0..n-1: one holds the day start in seconds, the other that
 * day's trips. Group and child lookups read both arrays by that index, so they must always hold
 * the same keys. The server time offset is read once in the constructor and subtracted before any
 * timestamp is shown or grouped.
 */
package com.peltafen.sdriver.history;

import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.peltafen.widget.ExtendedTextView;
import com.peltafen.widget.loadmore.LoadMoreExpandedListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import unnamed.R;
import unnamed.AppUtils;
import unnamed.SessionStore;
import unnamed.TripHistoryRequest.TripHistoryItem;
import unnamed.TripHistoryRequest.TripHistoryItem.TripStatus;
import unnamed.UiUtils;

public class HistoryExpandableAdapter extends BaseExpandableListAdapter {

    /**
     * Group index to the start of that day in epoch seconds; keys run 0..n-1 in the order days
     * were first seen, so valueAt(position) equals get(position).
     */
    private SparseArray<Long> dayKeys = new SparseArray<>();
    /**
     * Group index to the trips of that day, kept in step with dayKeys by addTrips and clear.
     */
    private SparseArray<List<TripHistoryItem>> tripsByDay = new SparseArray<>();

    private HistoryActivity activity;
    private LayoutInflater inflater;
    /**
     * Milliseconds subtracted from server timestamps; read once, so a later change to the stored
     * delta is not seen by this adapter.
     */
    private long timeOffset;

    public HistoryExpandableAdapter(HistoryActivity activity) {
        this.activity = activity;
        inflater = this.activity.getLayoutInflater();
        timeOffset = SessionStore.getDeltaTime();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Falls back to null when the group has no list so getChildView can return an empty row.
        if (tripsByDay.valueAt(groupPosition) == null) {
            return null;
        }
        return tripsByDay.valueAt(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are positions only; hasStableIds reports false to match.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {

        TripHistoryItem item = (TripHistoryItem) getChild(groupPosition, childPosition);

        ChildViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.history_book_taxi_item, parent, false);
            holder = new ChildViewHolder();

            holder.time = (ExtendedTextView) convertView.findViewById(R.id.history_book_time);
            holder.fromAddress = (ExtendedTextView) convertView.findViewById(R.id.history_address_from);
            holder.toAddressLayout = (LinearLayout) convertView.findViewById(R.id
                    .history_address_to_layout);
            holder.toAddress = (ExtendedTextView) convertView.findViewById(R.id.history_address_to);
            holder.totalMoney = (ExtendedTextView) convertView.findViewById(R.id.history_total_money);
            holder.totalMoneyIcon = (ImageView) convertView.findViewById(R.id
                    .history_total_money_icon);
            holder.promotionMoney = (ExtendedTextView) convertView.findViewById(R.id
                    .history_promotion_money);
            holder.promotionMoneyIcon = (ImageView) convertView.findViewById(R.id
                    .history_promotion_money_icon);
            holder.status = (ExtendedTextView) convertView.findViewById(R.id.history_status);
            holder.reason = (ExtendedTextView) convertView.findViewById(R.id.history_reason);
            holder.betweenStatus = (ExtendedTextView) convertView.findViewById(R.id
                    .history_between_status);

            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        // The listener is reattached on every bind, so a recycled row opens the dialog for its
        // current trip, not the trip it showed before.
        final TripHistoryItem clickedItem = item;

        convertView.setOnClickListener(onclick -> {

            if (activity.getBooleanRes(R.bool.ENABLE_SHOW_HISTORY_DETAIL)) {
                activity.showDialog(HistoryDetailDialogV2.newInstance(activity, clickedItem));
            } else {
                activity.showDialog(HistoryDetailDialog.newInstance(activity, clickedItem));
            }
        });

        if (item == null) {
            return convertView;
        }

        // Timestamp is in seconds; e.g. 100 s with a 5000 ms offset gives 100000 - 5000 = 95000 ms
        // before formatting as hours and minutes.
        holder.time.setText(AppUtils.formatTimeHm(new Date(item.timestamp * 1000L - timeOffset)));

        // The from-address view shows endPlace, with a placeholder string when it is empty.
        if (TextUtils.isEmpty(item.endPlace)) {
            holder.fromAddress.setText(R.string.history_detail_no_address);
        } else {
            holder.fromAddress.setText(item.endPlace);
        }

        if (!TextUtils.isEmpty(item.driverName)) {
            holder.toAddress.setText(item.driverName);
            UiUtils.showViews(holder.toAddressLayout);
        } else {
            UiUtils.hideView(holder.toAddressLayout);
        }

        // A fare of zero or less hides both the amount and its icon.
        if (item.fare > 0) {
            holder.totalMoney.setText(activity.getResources().getString(R.string
                    .history_detail_list_money_total, AppUtils.formatNumber(item.fare)));
            UiUtils.showViews(holder.totalMoneyIcon, holder.totalMoney);
        } else {
            UiUtils.hideViews(new View[]{holder.totalMoneyIcon, holder.totalMoney});
        }

        if (TextUtils.isEmpty(item.note)) {
            UiUtils.hideViews(new View[]{holder.promotionMoneyIcon, holder.promotionMoney});
        } else {

            // The note is parsed as a number and reformatted; its text is never shown as is.
            holder.promotionMoney.setText(activity.getString(R.string.history_money_detail_format,
                    AppUtils.formatNumber(AppUtils.parseFloatSafe(item.note))));

            UiUtils.showViews(holder.promotionMoneyIcon, holder.promotionMoney);
        }

        // Reset first because rows are recycled; only a CANCEL status shows these two views again.
        UiUtils.hideViews(new View[]{holder.reason, holder.betweenStatus});
        // A status ordinal with no match gives null, and the row then falls back to showing the
        // plate as the status text.
        TripStatus tripStatus = TripStatus.fromOrdinal(item.status);

        if (tripStatus != null) {
            holder.status.setTextColor(ContextCompat.getColor(activity, tripStatus.getDetailResId()));

            // Cancelled trips show the status label in the status view and move the plate into the
            // reason view; any other status shows the plate in the status view.
            if (tripStatus == TripStatus.CANCEL) {
                holder.status.setText(tripStatus.getLabelResId());
                UiUtils.showViews(holder.betweenStatus, holder.reason);

                if (item.plate != null) {
                    holder.reason.setText(item.plate);
                }
            } else {
                holder.status.setText(item.plate);
            }
        } else {
            holder.status.setText(item.plate);
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        if (tripsByDay == null || tripsByDay.valueAt(groupPosition) == null) {
            return 0;
        }

        return tripsByDay.valueAt(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return dayKeys.valueAt(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return dayKeys == null ? 0 : dayKeys.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.expanded_list_group, null);
        }

        Object groupValue = getGroup(groupPosition);

        if (groupValue == null) {
            return convertView;
        }

        ExtendedTextView header = (ExtendedTextView) convertView.findViewById(R.id.group_title);
        // The group value is a day start in seconds, so it is scaled to milliseconds for
        // formatting.
        header.setText(AppUtils.formatDate(((long) getGroup(groupPosition)) * 1000));

        // The parent must be a LoadMoreExpandedListView or this cast throws.
        ExpandableListView expandedListView = (LoadMoreExpandedListView) parent;
        expandedListView.setGroupIndicator(null);
        // Each group is expanded as it is drawn and its indicator is removed, so days always
        // appear open and cannot be collapsed.
        expandedListView.expandGroup(groupPosition);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Appends trips to day groups without clearing; call clear first to replace data, and notify
     * the list view afterwards because this method does not.
     */
    public void addTrips(List<TripHistoryItem> trips) {

        // Starts at the current group count so new days from a later page are added after the
        // existing ones.
        int groupSize = dayKeys.size();

        // Groups trips under the start of their day, in seconds
        OUTER:
        for (TripHistoryItem trip : trips) {

            final Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(trip.timestamp * 1000L - timeOffset);
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);

            // Time of day is cut back to midnight in the device calendar and the result is kept in
            // seconds, so all trips of one local day share the same key.
            long time = Math.abs(cal.getTimeInMillis() / 1000);

            // With no groups yet the inner loop would not run, so the first day is created here.
            if (groupSize == 0) {

                dayKeys.put(groupSize, time);
                tripsByDay.put(groupSize, new ArrayList<>());
                tripsByDay.get(groupSize).add(trip);
                ++groupSize;
                continue;
            }

            // Scans every existing day; e.g. days A, A, B produce group 0 = A with two trips and
            // group 1 = B with one, and a later A trip joins group 0.
            for (int i = 0; i < dayKeys.size(); ++i) {

                if (dayKeys.get(i) == time) {
                    tripsByDay.get(i).add(trip);
                    continue OUTER;

                } else if (i == dayKeys.size() - 1) {

                    dayKeys.put(groupSize, time);
                    tripsByDay.put(groupSize, new ArrayList<>());
                    tripsByDay.get(groupSize).add(trip);
                    ++groupSize;
                    continue OUTER;
                }
            }
        }
    }

    /**
     * Drops all groups and trips; the list needs a data change notification to redraw.
     */
    public void clear() {
        dayKeys.clear();
        tripsByDay.clear();
    }

    /**
     * Caches a row's views so recycled rows skip the view lookups.
     */
    private class ChildViewHolder {
        private ExtendedTextView time;
        private ExtendedTextView fromAddress;
        private LinearLayout toAddressLayout;
        private ExtendedTextView toAddress;
        private ExtendedTextView totalMoney;
        private ImageView totalMoneyIcon;
        private ExtendedTextView promotionMoney;
        private ImageView promotionMoneyIcon;
        private ExtendedTextView status;
        private ExtendedTextView reason;
        private ExtendedTextView betweenStatus;
    }
}
