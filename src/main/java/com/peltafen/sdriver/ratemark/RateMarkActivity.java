/*
 * Shows the driver's rating history for a date range as a paged, day-grouped list, with a
 * total-points menu item. onCreate loads the user and builds listParams from the username and
 * driverId. initViews then wires the list, pull-to-refresh and the date filter, and its call to
 * setDefaultDates starts the first load. listParams.pageSize acts as a page number: 1 on refresh
 * or a new range, raised by shouldLoadMore and lowered after a failed load. ListLoadCallback
 * clears the adapter on page 1 and appends otherwise. Tapping a row calls loadDetail, whose
 * DetailLoadCallback opens the detail dialog.
 */
package com.peltafen.sdriver.ratemark;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import com.peltafen.base.base.NavigationBackActivity;
import com.peltafen.widget.ExtendedTextView;
import com.peltafen.widget.loadmore.ExpandedTabView;
import com.peltafen.widget.loadmore.LoadMoreExpandedListView;

import java.util.Calendar;
import java.util.List;

import unnamed.AppUtils;
import unnamed.DateFilter;
import unnamed.HistoryFilterFragment;
import unnamed.R;
import unnamed.RatingHistoryDetailRequest;
import unnamed.RatingHistoryTask;
import unnamed.ResultCallback;
import unnamed.SessionStore;
import unnamed.User;
import unnamed.UserDao;

public class RateMarkActivity extends NavigationBackActivity implements
        LoadMoreExpandedListView.OnLoadMoreListener,
        View.OnClickListener,
        HistoryFilterFragment.OnFilterSelectedListener {

    /**
     * A page with at least this many items means another page may follow; the same value is the
     * list's load-more threshold.
     */
    private static final int PAGE_SIZE = 15;
    //region Variables
    protected ExpandedTabView expandedTabView;

    protected Menu optionsMenu;

    /**
     * One shared parameter object; its page and time range are changed in place before each send.
     */
    private RatingHistoryTask.RatingHistoryParams listParams;

    private RateMarkAdapter adapter;

    /**
     * Set by ListLoadCallback after each page; while false, shouldLoadMore sends nothing.
     */
    private boolean hasMore;

    private Calendar fromDate, toDate;

    protected User rateMarkManager;
    //endregion

    //region Auxiliary methods
    private void loadList() {
        // Each load uses a new task and callback, and the results land in this activity's list
        // state.
        ListLoadCallback callback = new ListLoadCallback();
        RatingHistoryTask task = new RatingHistoryTask(callback);
        task.send(listParams);
    }

    /**
     * Clears minutes, seconds and milliseconds but keeps the hour, then adds the session delta in
     * milliseconds and converts to seconds. For example, T = 1,700,000,000,000 ms and delta =
     * 2,000 ms give 1,700,000,002. The passed Calendar is changed in place.
     */
    private long dayStartSeconds(Calendar calendar) {
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);

        long time = calendar.getTimeInMillis();
        return (SessionStore.getDeltaTime() + time) / 1000;
    }

    /**
     * Same computation as dayStartSeconds: only minutes, seconds and milliseconds are cleared, and
     * the hour is kept.
     */
    private long dayEndSeconds(Calendar calendar) {
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);

        long time = calendar.getTimeInMillis();
        return (SessionStore.getDeltaTime() + time) / 1000;
    }
    //endregion

    //region Getters && Setters
    public User getRateMarkManager() {
        return rateMarkManager;
    }
    //endregion

    //region Event Handlers
    public void initViews() {
        expandedTabView = findViewById(R.id.rate_mark_loadmore);
        expandedTabView.listView.setOnLoadMoreListener(this);
        expandedTabView.listView.setDividerHeight(0);
        // The list reports to shouldLoadMore when it needs the next page.
        expandedTabView.listView.setThreshold(PAGE_SIZE);

        // A refresh goes back to page 1, so the callback replaces the list instead of appending to
        // it.
        expandedTabView.setOnRefreshListener(() -> {
            expandedTabView.swipeRefresh.setRefreshing(true);
            listParams.pageSize = 1;

            loadList();
        });

        adapter = new RateMarkAdapter(this);
        expandedTabView.listView.setAdapter(adapter);

        // Without a network, hasMore keeps its default of false and an alert is shown;
        // setDefaultDates below still sends a request.
        if (isNetworkAvailable()) {
            hasMore = true;
            listParams.pageSize = 1;
        } else {
            expandedTabView.showAlert(R.string.confirm_not_network);
        }

        findViewById(R.id.rate_mark_date_layout).setOnClickListener(this);
        // Must run after the adapter is set, because the load it starts fills that adapter.
        setDefaultDates();
    }

    public void setDefaultDates() {
        // Both ends are the current moment, so after truncation startTime and endTime get the same
        // value (at 14:37, both become 14:00 plus the delta, in seconds).
        Calendar from = Calendar.getInstance();
        Calendar to = Calendar.getInstance();
        setDateRange(from, to);
    }

    @Override
    public boolean shouldLoadMore() {
        // Only when more pages are expected is the page raised by one and loaded; the return value
        // tells the list whether loading goes on.
        if (hasMore) {
            listParams.pageSize++;
            loadList();
        }

        return hasMore;
    }
    //endregion

    //region Override methods
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.rate_mark_date_layout) {
            // The filter dialog opens with the current range and reports back through
            // onFilterSelected.
            showDialogAndGetTag(HistoryFilterFragment.newInstance(new DateFilter(fromDate, toDate), this));
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupBackNavigation();
        shadowView.setVisibility(View.GONE);
        rateMarkManager = UserDao.getUser(this);

        FrameLayout.inflate(this, R.layout.rate_mark_activity, fragmentContainer);

        // listParams must exist before initViews, which writes its page and, through setDateRange,
        // its time range.
        listParams = new RatingHistoryTask.RatingHistoryParams(rateMarkManager.username, rateMarkManager.operatorInfo.driverId);
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.rate_mark, menu);
        // Kept so showTotalPoints can reach the menu item; until then showTotalPoints does
        // nothing.
        optionsMenu = menu;
        return super.onCreateOptionsMenu(menu);
    }
    //endregion

    //region Event Handlers
    protected void showFromDate(Calendar calendar) {
        ExtendedTextView fromDate = findViewById(R.id.rate_mark_from_date);
        fromDate.setText(getString(R.string.rm_from_date, AppUtils.formatDate(calendar.getTimeInMillis())));
    }

    protected void showToDate(Calendar calendar) {
        ExtendedTextView toDate = findViewById(R.id.rate_mark_to_date);
        toDate.setText(getString(R.string.rm_to_date, AppUtils.formatDate(calendar.getTimeInMillis())));
    }

    private void setDateRange(Calendar fromDate, Calendar toDate) {
        this.fromDate = fromDate;
        showFromDate(fromDate);

        this.toDate = toDate;
        showToDate(toDate);

        // The stored calendars are the same objects that these helpers truncate.
        listParams.startTime = dayStartSeconds(fromDate);
        listParams.endTime = dayEndSeconds(toDate);
        // A new range restarts at page 1 so the old rows are dropped.
        listParams.pageSize = 1;

        expandedTabView.showProgress();
        loadList();
    }

    protected void loadDetail(RatingHistoryTask.RatingHistoryItem item) {
        DetailLoadCallback callback = new DetailLoadCallback(this, item);
        RatingHistoryDetailRequest request = new RatingHistoryDetailRequest(callback);
        // The detail request adds the row's tripId to the user's username and driverId.
        request.send(new RatingHistoryDetailRequest.RatingHistoryParams(rateMarkManager.username, rateMarkManager.operatorInfo.driverId, item.tripId));
    }
    //endregion

    public void showTotalPoints(float totalPoints) {
        if (optionsMenu == null) {
            return;
        }

        MenuItem item = optionsMenu.findItem(R.id.rate_mark_menu_total_id);
        // The number is shown in the item's custom action view and not in its title.
        View layout = item.getActionView();
        ExtendedTextView textView = layout.findViewById(R.id.rate_mark_menu_textview);
        textView.setText(String.valueOf(totalPoints));

        item.setVisible(true);
    }

    @Override
    public void onFilterSelected(Calendar fromDate, Calendar toDate, List<Byte> filterByStatus) {
        // Only the dates are used; filterByStatus is ignored.
        setDateRange(fromDate, toDate);
    }

    //region Inner classes
    private class ListLoadCallback implements ResultCallback<RatingHistoryTask.RatingHistoryResult> {
        @Override
        public void onResult(int requestCode, RatingHistoryTask.RatingHistoryResult result) {
            // A full page (15 or more items) keeps load-more enabled; a short, empty or null list
            // ends it.
            hasMore = result.items != null && result.items.size() >= PAGE_SIZE;

            // Page 1 clears the old rows first, even when the new page turns out to be empty.
            if (listParams.pageSize == 1) {
                adapter.clear();
            }

            showTotalPoints(result.totalRating);

            // An empty first page shows the empty alert, while an empty later page just stops.
            if (result.items == null || result.items.size() == 0) {
                if (listParams.pageSize == 1) {
                    expandedTabView.showAlert(R.string.rm_empty_alert);
                }
                return;
            }

            adapter.addItems(result.items);
            // The adapter is handed to the view again after each append so the new groups are
            // shown.
            expandedTabView.setExpandableAdapter(adapter);
        }

        @Override
        public void onFailed(int requestCode, Throwable throwable) {
            expandedTabView.showAlert(R.string.error_alert);
            // Stepping back one page makes the next load-more retry the failed page; page 1 is
            // never lowered.
            if (listParams.pageSize > 1) {
                listParams.pageSize--;
            }
            // After a failure the menu shows -1.0 as the total.
            showTotalPoints(-1);
        }

        @Override
        public void onCompleted(int requestCode) {
            // Ends the list's loading state and the refresh spinner.
            expandedTabView.listView.resetLoading();
            expandedTabView.swipeRefresh.setRefreshing(false);
        }
    }
    //endregion
}
