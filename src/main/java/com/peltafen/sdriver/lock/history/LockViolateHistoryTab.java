/*
 * Shows the wallet's violation entries in pages, grouped by day in an expandable list. The pager's
 * range arrives through onAction or onUpdate; a changed range resets query.page to 1 and sends a
 * request. ViolateHistoryLoadCallback clears the adapter on page 1, appends the entries, and sets
 * hasMore when a full page came back. The list's load-more listener then calls shouldLoadMore,
 * which advances the page. The query object is shared state read and changed by the range update,
 * refresh, load-more and the callback.
 */
package com.peltafen.sdriver.lock.history;

import unnamed.R;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.peltafen.base.base.BaseComponent;
import com.peltafen.widget.ExtendedTextView;
import com.peltafen.widget.loadmore.ExpandedTabView;
import com.peltafen.widget.loadmore.LoadMoreExpandedListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import unnamed.AppUtils;
import unnamed.LogUtils;
import unnamed.ResultCallback;
import unnamed.SessionStore;
import unnamed.ViolateHistoryLoader;

public class LockViolateHistoryTab extends BaseComponent implements LoadMoreExpandedListView.OnLoadMoreListener {

    protected ExpandedTabView loadMoreView;
    private ViolateHistoryLoader loader;
    private LockHistoryPagerFragment parent;
    private ViolateHistoryAdapter adapter;
    private ViolateHistoryLoader.ViolateHistoryQuery query;
    /**
     * Starts false and turns true only after a result with at least PAGE_SIZE entries, so
     * load-more does nothing before the first full page.
     */
    private boolean hasMore;
    private LockHistoryActivity activity;
    private static final int PAGE_SIZE = 15;

    public LockViolateHistoryTab(LockHistoryPagerFragment parent) {
        super(parent.getBaseActivity(), R.string.violate_history_tab_title, R.layout.lock_violate_history_tabview);
        this.activity = (LockHistoryActivity) parent.getBaseActivity();
        this.parent = parent;
        loader = new ViolateHistoryLoader(new ViolateHistoryLoadCallback());

        query = new ViolateHistoryLoader.ViolateHistoryQuery(activity.walletData.transactionId, activity.walletData.type);
    }

    private void reloadHistory() {
        loader.send(query);
    }

    @Override
    public boolean shouldLoadMore() {
        if (hasMore) {
            query.page++;
            reloadHistory();
        }
        return hasMore;
    }


    @Override
    public void onViewInit() {
        loadMoreView = (ExpandedTabView) view.findViewById(R.id.LockViolateHistoryFragment_loadmore);
        loadMoreView.listView.setOnLoadMoreListener(this);
        loadMoreView.listView.setDividerHeight(0);
        loadMoreView.listView.setThreshold(PAGE_SIZE);
        // Refresh goes back to page 1, so the callback clears the adapter before adding the
        // results.
        loadMoreView.setOnRefreshListener(() -> {
            loadMoreView.swipeRefresh.setRefreshing(true);
            query.page = 1;
            reloadHistory();
        });

        // One adapter serves the whole life of the view, and entries from later pages build up in
        // it.
        adapter = new ViolateHistoryAdapter(activity);
        loadMoreView.listView.setAdapter(adapter);
        LogUtils.logDebug("ViolateHistoryTabView onCreateView $$$$$$$$$$$$$$$$$$$$$");
        LogUtils.logDetailed(query);
    }

    @Override
    public void onAction(Object... params) {
        onUpdate(params);
    }

    @Override
    public void onUpdate(Object... params) {
        // Both params must be Long, as sent by the pager fragment.
        long from = (Long) params[0];
        long to = (Long) params[1];
        // The page is reset only when the range changes and a request follows.
        if (from != query.fromTime || to != query.toTime) {
            query.page = 1;
            query.fromTime = from;
            query.toTime = to;
            loadMoreView.showProgress();
            reloadHistory();
        }
    }

    private static class ViolateHistoryAdapter extends BaseExpandableListAdapter {

        /**
         * groupKeys maps a group index to that day's start in epoch seconds. childrenByGroup uses
         * the same index for the day's entries. Both are filled with dense keys 0..n-1, so
         * valueAt(i) matches get(i).
         */
        private SparseArray<Long> groupKeys = new SparseArray<>();
        private SparseArray<List<ViolateHistoryLoader.ViolateHistoryEntry>> childrenByGroup = new SparseArray<>();
        private LayoutInflater inflater;
        private Activity context;
        /**
         * Session delta in milliseconds, read once when the adapter is built.
         */
        private long zoneOffset;
        private final int subheaderColor;

        private ViolateHistoryAdapter(Activity context) {
            super();
            this.context = context;
            inflater = this.context.getLayoutInflater();
            zoneOffset = SessionStore.getDeltaTime();
            subheaderColor = ContextCompat.getColor(context, R.color.lock_detail_subheader_bg);
        }

        // Groups the entries by day, appending a new group for each day not seen yet
        public void addItems(List<ViolateHistoryLoader.ViolateHistoryEntry> items) {
            // Starting from the existing group count makes new days from a later page append after
            // the groups already shown.
            int size = groupKeys.size();
            long day;

            for (ViolateHistoryLoader.ViolateHistoryEntry history : items) {
                Calendar moment = Calendar.getInstance();
                // Converts to local milliseconds, then clears the hour, minute and second in the
                // device time zone. An entry at 10:15:30 therefore maps to 00:00:00 of its day.
                // Millisecond remainders are dropped by the division by 1000.
                moment.setTimeInMillis(history.timestamp * 1000L - zoneOffset);
                moment.set(Calendar.HOUR_OF_DAY, 0);
                moment.set(Calendar.MINUTE, 0);
                moment.set(Calendar.SECOND, 0);
                day = Math.abs(moment.getTimeInMillis() / 1000);
                // With no groups yet, the entry opens group 0 without a search.
                if (size == 0) {
                    groupKeys.put(size, day);
                    childrenByGroup.put(size, new ArrayList<>());
                    childrenByGroup.get(size).add(history);
                    size++;
                    continue;
                }

                // Linear search over the existing days. groupKeys.get(j) is unboxed, so the
                // comparison is numeric.
                for (int j = 0; j < groupKeys.size(); j++) {
                    if (groupKeys.get(j) == day) {
                        childrenByGroup.get(j).add(history);
                        break;
                    }
                    else if (j == groupKeys.size() - 1) {
                        groupKeys.put(size, day);
                        childrenByGroup.put(size, new ArrayList<>());
                        childrenByGroup.get(size).add(history);
                        size++;
                        break;
                    }
                }
            }
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Looks up by position, which relies on the dense keys that addItems creates.
            List<ViolateHistoryLoader.ViolateHistoryEntry> list = childrenByGroup.valueAt(groupPosition);
            return list == null ? null : list.get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ViolateHistoryLoader.ViolateHistoryEntry item = (ViolateHistoryLoader.ViolateHistoryEntry) getChild(groupPosition, childPosition);
            View hView = convertView;
            ViolateViewHolder holder;

            if (hView == null) {
                hView = inflater.inflate(R.layout.lock_violate_item, parent, false);
                holder = new ViolateViewHolder();
                holder.time = (ExtendedTextView) hView.findViewById(R.id.lock_violate_history_time);
                holder.type = (ExtendedTextView) hView.findViewById(R.id.lock_violate_history_type);
                holder.addressFrom = (ExtendedTextView) hView.findViewById(R.id.lock_violate_history_address_from);
                holder.addressLayout = hView.findViewById(R.id.lock_violate_address_layout);
                hView.setTag(holder);
            }
            else {
                holder = (ViolateViewHolder) hView.getTag();
            }

            if (item == null) {
                return hView;
            }

            // Uses the same seconds-to-local-milliseconds conversion as addItems.
            holder.time.setText(AppUtils.formatDateTime(item.timestamp * 1000L - zoneOffset));
            holder.type.setText(item.type);
            // The address row is shown only for a non-empty address, and a recycled row is hidden
            // otherwise.
            if (!TextUtils.isEmpty(item.address)) {
                holder.addressFrom.setText(item.address);
                holder.addressLayout.setVisibility(View.VISIBLE);
            }
            else {
                holder.addressLayout.setVisibility(View.GONE);
            }

            return hView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            if (childrenByGroup == null || childrenByGroup.valueAt(groupPosition) == null) {
                return 0;
            }
            return childrenByGroup.valueAt(groupPosition).size();
        }

        /**
         * After clearing, new groups start again at index 0.
         */
        public void clearItems() {
            groupKeys.clear();
            childrenByGroup.clear();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupKeys.valueAt(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return groupKeys == null ? 0 : groupKeys.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            View sView = convertView;

            if (sView == null) {
                sView = inflater.inflate(R.layout.expanded_list_group, null);
            }

            if (getGroup(groupPosition) == null) {
                return sView;
            }

            // Binding a group header also removes the list's group indicator and expands that
            // group, so every day shows its entries without a tap.
            sView.setBackgroundColor(subheaderColor);
            // The group key is in seconds; multiplying by 1000 gives milliseconds for formatDate.
            String title = AppUtils.formatDate((Long) getGroup(groupPosition) * 1000);
            ((TextView) sView.findViewById(R.id.group_title)).setTypeface(null, Typeface.BOLD);
            ((TextView) sView.findViewById(R.id.group_title)).setText(title);
            ((LoadMoreExpandedListView)parent).setGroupIndicator(null);
            ((LoadMoreExpandedListView)parent).expandGroup(groupPosition);
            return sView;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are positions, which shift when the data is cleared or regrouped.
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        private class ViolateViewHolder {

            private ExtendedTextView time;
            private ExtendedTextView type;
            private ExtendedTextView addressFrom;
            private View addressLayout;
        }
    }

    private class ViolateHistoryLoadCallback implements ResultCallback<ViolateHistoryLoader.ViolateHistoryResult> {

        @Override
        public void onCompleted(int requestCode) {
            loadMoreView.resetLoadMore();
            loadMoreView.stopRefreshing();
        }

        @Override
        public void onFailed(int requestCode, Throwable t) {
            loadMoreView.showAlert(R.string.error_alert);
        }

        @Override
        public void onResult(int requestCode, ViolateHistoryLoader.ViolateHistoryResult result) {
            // A full page means more may exist. With 15 entries hasMore is true; with 14 it is
            // false.
            hasMore = result.entries != null && result.entries.size() >= PAGE_SIZE;
            // Page 1 replaces the earlier entries, for both a range change and a refresh.
            if (query.page == 1) {
                adapter.clearItems();
            }

            if (AppUtils.isEmptyList(result.entries)) {
                // An empty later page only ends paging; the alert appears only when page 1 is
                // empty.
                if (query.page == 1) {
                    loadMoreView.showAlert(R.string.lock_violate_empty_alert);
                }
            }
            else {
                adapter.addItems(result.entries);
                // The adapter is set again after each append so the list shows the new groups.
                loadMoreView.setExpandableAdapter(adapter);
            }
        }
    }
}
