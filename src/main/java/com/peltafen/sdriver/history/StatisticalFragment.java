/*
 * Shows trip counts per category for the chosen date range as one tab of the history pager.
 * TripStatisticsLoader is set up once with the user's username and operator id; onAction and
 * onUpdate write the range into its params and run it. The callback sums the counts into the
 * pager's menu total, sorts the items by sort order, and shows them through a new
 * StatisticalAdapter each time. Pull to refresh reruns the loader with the last range.
 */
package com.peltafen.sdriver.history;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.peltafen.base.base.BaseComponent;
import com.peltafen.widget.ExtendedTextView;
import com.peltafen.widget.loadmore.ExtendedTabView;

import java.util.Collections;
import java.util.List;

import unnamed.R;
import unnamed.ResultCallback;
import unnamed.TripStatisticsLoader;

public class StatisticalFragment extends BaseComponent {

    /**
     * Passed to the list as its load threshold.
     */
    private static final int PAGE_SIZE = 15;

    private TripStatisticsLoader loader;
    private HistoryActivity activity;
    protected ExtendedTabView loadMoreView;
    private HistoryPagerFragment parentFragment;

    public StatisticalFragment(HistoryPagerFragment parentFragment) {
        super(parentFragment.getBaseActivity(),
                R.string.history_statistical_title,
                R.layout.history_statistical_trip_tabview);

        // The host activity must be a HistoryActivity, as in the pager.
        this.activity = (HistoryActivity) parentFragment.getBaseActivity();
        this.parentFragment = parentFragment;

        loader = new TripStatisticsLoader(new StatisticalLoadCallback());
        // Fixes user and operator for this component; later calls only change the time range.
        loader.setParams(new TripStatisticsLoader.LoadParams(activity.user.username,
                activity.user.operatorInfo.id));
    }

    @Override
    public void onViewInit() {

        loadMoreView = (ExtendedTabView) view.findViewById(R.id.HistoryFragment_loadmore);
        loadMoreView.listView.setDividerHeight(0);
        loadMoreView.listView.setThreshold(PAGE_SIZE);

        loadMoreView.setOnRefreshListener(() -> {
            loadMoreView.swipeRefresh.setRefreshing(true);
            loader.execute();
        });

        // Offline, the default range is not applied, so no load starts until a range is chosen or
        // the page is refreshed.
        if (!activity.isNetworkAvailable()) {
            loadMoreView.showAlert(R.string.confirm_not_network);
        } else {
            // Triggers onAction on the pager's current tab, which is this one when the screen
            // opens.
            parentFragment.applyDefaultDateRange();
        }
    }

    @Override
    public void onUpdate(Object... params) {

        long fromSeconds = (long) params[0];
        long toSeconds = (long) params[1];

        // Reloads only when either end differs from the last request; e.g. params (1000, 2000)
        // equal to the stored range send nothing. A third filter value, if given, is not read
        // here.
        if (fromSeconds != ((TripStatisticsLoader.LoadParams) loader.getParams()).fromTime
                || toSeconds != ((TripStatisticsLoader.LoadParams) loader.getParams()).toTime) {
            ((TripStatisticsLoader.LoadParams) loader.getParams()).fromTime = fromSeconds;
            ((TripStatisticsLoader.LoadParams) loader.getParams()).toTime = toSeconds;
            loader.execute();
        }
    }

    @Override
    public void onAction(Object... data) {
        // Unlike onUpdate, this always reloads and shows progress first.
        loadMoreView.showProgress();
        ((TripStatisticsLoader.LoadParams) loader.getParams()).fromTime = (long) data[0];
        ((TripStatisticsLoader.LoadParams) loader.getParams()).toTime = (long) data[1];
        loader.execute();
    }

    private class StatisticalLoadCallback implements ResultCallback<TripStatisticsLoader.LoadResult> {

        @Override
        public void onResult(int actionType, TripStatisticsLoader.LoadResult loadResult) {

            List<StatisticalItem> items = loadResult.items;

            // A result without a list is shown as an error rather than an empty list.
            if (items == null) {
                loadMoreView.showAlert(R.string.error_alert);
                return;
            }

            int totalHistory = 0;

            // The menu total is the sum of all category counts.
            for (StatisticalItem item : items) {
                totalHistory += item.count;
            }

            parentFragment.showTotalCount(totalHistory);
            // Sorted in place by ascending sortOrder before display.
            Collections.sort(loadResult.items);
            loadMoreView.applyAdapter(new StatisticalAdapter(activity, loadResult.items));
        }

        @Override
        public void onFailed(int actionType, Throwable e) {
            // -1 tells the pager to hide the total.
            parentFragment.showTotalCount(-1);
            loadMoreView.showAlert(R.string.error_alert);
        }

        /**
         * Runs after success or failure so the list and the refresh spinner are reset either way.
         */
        @Override
        public void onCompleted(int actionType) {
            loadMoreView.listView.resetLoading();
            loadMoreView.swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * Plain list adapter over one loaded result; a new one replaces the old on each load.
     */
    public class StatisticalAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private Activity activity;
        private List<StatisticalItem> items;

        public StatisticalAdapter(Activity activity, List<StatisticalItem> items) {
            this.activity = activity;
            inflater = this.activity.getLayoutInflater();
            this.items = items;
        }

        @Override
        public int getCount() {
            // A null list is shown as empty.
            return items == null ? 0 : items.size();
        }

        @Override
        public StatisticalItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final StatisticalItem item = getItem(position);

            StatisticalViewHolder holder;

            if (convertView == null) {

                convertView = inflater.inflate(R.layout.history_statistical_item, parent, false);

                holder = new StatisticalViewHolder();

                holder.title = (ExtendedTextView) convertView.findViewById(R.id.StatisticalAdapter_title);
                holder.count = (ExtendedTextView) convertView.findViewById(R.id.StatisticalAdapter_count);

                convertView.setTag(holder);
            } else {
                holder = (StatisticalViewHolder) convertView.getTag();
            }

            holder.title.setText(item.title);
            holder.count.setText(String.valueOf(item.count));

            return convertView;
        }

        private class StatisticalViewHolder {
            private ExtendedTextView title;
            private ExtendedTextView count;
        }
    }
}
