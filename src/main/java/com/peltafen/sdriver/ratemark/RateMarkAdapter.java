/*
 * Groups rating history rows by local calendar day for an expandable list, with days as groups and
 * trips as children. addItems converts each row's server time in seconds to local milliseconds by
 * subtracting the delta read at construction, cuts it to the start of the day, and appends the row
 * to the group with a matching key or to a new group at the end. dayKeys and itemsByDay share
 * positions 0 to n-1, so a position picks the same group in both. Group views show the date and
 * expand themselves. Child views bind the row and call RateMarkActivity.loadDetail on tap.
 */
package com.peltafen.sdriver.ratemark;

import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.peltafen.widget.ExtendedTextView;
import com.peltafen.widget.loadmore.LoadMoreExpandedListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import unnamed.AppUtils;
import unnamed.R;
import unnamed.RatingHistoryTask;
import unnamed.SessionStore;
import unnamed.UiUtils;

public class RateMarkAdapter extends BaseExpandableListAdapter {
    private RateMarkActivity activity;
    private LayoutInflater inflater;

    /**
     * dayKeys maps group position to day-start seconds, and itemsByDay maps the same position to
     * that day's rows. Keys run without gaps from 0, so valueAt(i) and get(i) refer to the same
     * group.
     */
    private SparseArray<Long> dayKeys = new SparseArray<>();
    private SparseArray<List<RatingHistoryTask.RatingHistoryItem>> itemsByDay = new SparseArray<>();

    /**
     * Holds SessionStore's delta in milliseconds, read once, and not an absolute time.
     */
    private long serverTime;

    public RateMarkAdapter(RateMarkActivity activity) {
        this.activity = activity;
        inflater = this.activity.getLayoutInflater();
        serverTime = SessionStore.getDeltaTime();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return itemsByDay.valueAt(groupPosition) == null ? null : itemsByDay.valueAt(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final RatingHistoryTask.RatingHistoryItem item = (RatingHistoryTask.RatingHistoryItem)getChild(groupPosition, childPosition);
        final ChildViewHolder viewHolder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.rate_mark_item, parent, false);
            viewHolder = new ChildViewHolder();

            viewHolder.bookTimeIcon = convertView.findViewById(R.id.ic_rate_mark_book_time);
            viewHolder.bookTime = convertView.findViewById(R.id.rate_mark_book_time);
            viewHolder.addressFrom = convertView.findViewById(R.id.rate_mark_address_from);
            viewHolder.pointIcon = convertView.findViewById(R.id.ic_rate_mark_point);
            viewHolder.point = convertView.findViewById(R.id.rate_mark_point);
            viewHolder.pointTotalIcon = convertView.findViewById(R.id.ic_rate_mark_point_total);
            viewHolder.pointTotal = convertView.findViewById(R.id.rate_mark_point_total);
            viewHolder.status = convertView.findViewById(R.id.rate_mark_status);
            viewHolder.reason = convertView.findViewById(R.id.rate_mark_reason);
            viewHolder.betweenStatus = convertView.findViewById(R.id.rate_mark_between_status);

            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ChildViewHolder) convertView.getTag();
        }

        // The listener is rebound on every bind because views are recycled, and it captures this
        // row's item.
        convertView.setOnClickListener(view -> activity.loadDetail(item));

        if (item == null) {
            return convertView;
        }

        // Seconds are turned into milliseconds and the delta is subtracted. For example,
        // 1,700,000,000 s with a delta of 2,000 ms gives 1,699,999,998,000 ms, shown as hours and
        // minutes.
        viewHolder.bookTime.setText(AppUtils.formatTimeHm(new Date((item.timestamp * 1000L) - serverTime)));

        if (TextUtils.isEmpty(item.pickupAddress)) {
            viewHolder.addressFrom.setText(R.string.history_detail_no_address);
        } else {
            viewHolder.addressFrom.setText(item.pickupAddress);
        }

        viewHolder.point.setText(activity.getResources().getString(R.string.rm_point_in_trip, "" + item.rating));

        // A negative rating tints both icons red; otherwise the tint is cleared so a recycled view
        // does not keep a red tint.
        if (item.rating < 0) {
            viewHolder.pointIcon.setColorFilter(ContextCompat.getColor(activity, R.color.red_main));
            viewHolder.pointTotalIcon.setColorFilter(ContextCompat.getColor(activity, R.color.red_main));
        } else {
            viewHolder.pointIcon.clearColorFilter();
            viewHolder.pointTotalIcon.clearColorFilter();
        }

        // The running-total text is filled from item.fare.
        viewHolder.pointTotal.setText(activity.getString(R.string.rm_point_current_total, "" + item.fare));

        // These two fields are hidden on every bind.
        UiUtils.hideViews(new View[] { viewHolder.reason, viewHolder.betweenStatus });

        // An unknown status code shows empty text.
        final RatingHistoryTask.RatingHistoryItem.HistoryStatus historyStatus = RatingHistoryTask.RatingHistoryItem.HistoryStatus.fromCode(item.status);
        if (historyStatus != null) {
            int color = ContextCompat.getColor(activity, historyStatus.getIconRes());
            viewHolder.status.setTextColor(color);
            viewHolder.status.setText(historyStatus.getLabelRes());
        }
        else {
            viewHolder.status.setText("");
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return itemsByDay == null || itemsByDay.valueAt(groupPosition) == null ? 0 : itemsByDay.valueAt(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // The group object is the day key in seconds, as a Long.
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

        // A group with no key keeps its view as it is. Otherwise the key in seconds is multiplied
        // by 1000 for formatDate, the indicator is removed and the group is expanded, so every
        // bound group shows open.
        if (getGroup(groupPosition) == null)
            return convertView;

        ((ExtendedTextView)convertView.findViewById(R.id.group_title)).setText(AppUtils.formatDate((long)getGroup(groupPosition) * 1000L));

        ((LoadMoreExpandedListView)parent).setGroupIndicator(null);
        ((LoadMoreExpandedListView)parent).expandGroup(groupPosition);

        return convertView;
    }

    public void addItems(List<RatingHistoryTask.RatingHistoryItem> items) {
        // size tracks the group count and gives the position for the next new group.
        int size = dayKeys.size();

        for (RatingHistoryTask.RatingHistoryItem item : items) {
            Calendar calendar = Calendar.getInstance();
            // Milliseconds are not cleared, but the division by 1000 drops them, so every row of
            // the same local day gets the same key.
            calendar.setTimeInMillis((item.timestamp * 1000L) - serverTime);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            long dayKey = Math.abs((calendar.getTimeInMillis() / 1000));

            boolean sameTime = false;
            if (size != 0) {
                // Linear scan: a matching key appends the row to that group, and reaching the last
                // group without a match adds a group at position size. With groups [D1, D2], a row
                // on D3 goes to new group 2, and a row on D1 joins group 0.
                for (int i = 0; i < dayKeys.size(); i++) {
                    if (dayKeys.get(i) == dayKey) {
                        sameTime = true;
                        itemsByDay.get(i).add(item);
                        break;
                    }
                    else if (i == dayKeys.size() - 1) {
                        dayKeys.put(size, dayKey);
                        itemsByDay.put(size, new ArrayList<>());
                        itemsByDay.get(size).add(item);
                        break;
                    }
                }
            } else {
                // The first row seen opens group 0.
                dayKeys.put(size, dayKey);
                itemsByDay.put(size, new ArrayList<>());

                itemsByDay.get(size).add(item);
            }

            // The count grows only when a new group was added.
            size += (sameTime ? 0 : 1);
        }
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, so they change when groups are cleared or rebuilt.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Empties both arrays; the activity calls this when a page-1 result arrives.
     */
    void clear() {
        dayKeys.clear();
        itemsByDay.clear();
    }

    /**
     * Caches the row's views so a recycled view skips the findViewById lookups.
     */
    private class ChildViewHolder {
        private ExtendedTextView bookTime;
        private ImageView bookTimeIcon;
        private ExtendedTextView addressFrom;
        private ImageView pointIcon;
        private ExtendedTextView point;
        private ExtendedTextView pointTotal;
        private ImageView pointTotalIcon;
        private ExtendedTextView status;
        private ExtendedTextView reason;
        private ExtendedTextView betweenStatus;
    }
}
