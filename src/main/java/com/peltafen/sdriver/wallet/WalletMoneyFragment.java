/*
 * Shows the driver's wallet balance and the last 30 days of transactions in a paged,
 * pull-to-refresh list. onPreViewReady sets up the activity, request object and query that
 * initViews then needs to fix the range and fetch the first page. query.type serves as the page
 * number: load-more advances it, refresh resets it to 1, and onResult steps it back after a
 * failure. Each response updates the balance and either replaces the list on page 1 or extends it.
 * The search menu opens a date filter, and choosing a range there switches to
 * WalletSearchFragment.
 */
package com.peltafen.sdriver.wallet;

import android.view.MenuItem;
import android.view.View;

import com.peltafen.base.base.BackPressHandler;
import com.peltafen.base.base.BaseFragment;
import com.peltafen.widget.ExtendedTextView;
import com.peltafen.widget.loadmore.ExpandedTabView;
import com.peltafen.widget.loadmore.LoadMoreExpandedListView;

import java.util.Calendar;

import unnamed.AppUtils;
import unnamed.DateFilter;
import unnamed.R;
import unnamed.ApiResponseCallback;
import unnamed.SessionStore;
import unnamed.Toaster;
import unnamed.WalletHistoryRequest;

public class WalletMoneyFragment extends BaseFragment
        implements LoadMoreExpandedListView.OnLoadMoreListener, ApiResponseCallback, BackPressHandler {

    /**
     * Length in milliseconds of the balance row's slide-in.
     */
    private static final int ANIMATION_DURATION = 300;
    /**
     * Rows per server page. A response with at least this many rows means more pages may follow,
     * and the list's load-more threshold also uses this value.
     */
    private static final int PAGE_SIZE = 15;
    protected ExpandedTabView loadMoreView;
    private WalletActivity activity;
    private WalletHistoryAdapter adapter;
    private WalletHistoryRequest requester;
    /**
     * Set true before the first online request and cleared once a response brings fewer than
     * PAGE_SIZE rows.
     */
    private boolean hasMore;
    private WalletHistoryRequest.HistoryEntry query;
    private Calendar fromDate, toDate;
    private View totalMoneyLayout;
    private ExtendedTextView totalMoneyLabel;

    public static WalletMoneyFragment newInstance() {
        WalletMoneyFragment fragment = new WalletMoneyFragment();
        fragment.setArguments(
                BaseFragment.createArguments(
                        -1, R.string.wallet_money_label,
                        R.layout.wallet_money_fragment, R.menu.search_btn
                )
        );
        return fragment;
    }

    @Override
    public void onPreViewReady(View view) {
        activity = (WalletActivity) getActivity();
        requester = new WalletHistoryRequest(this);
        // Needs the activity's user already loaded; initViews depends on activity and query being
        // set here.
        query = requester.new HistoryEntry(activity.user.operatorInfo.driverId, activity.user.driverCode);
    }

    @Override
    public boolean shouldLoadMore() {
        if (hasMore) {
            ++query.type;
            requestData();
        }
        return hasMore;
    }

    @Override
    protected void initViews(View view) {
        loadMoreView = view.findViewById(R.id.WalletMoney_loadmore_listview);
        loadMoreView.listView.setOnLoadMoreListener(this);
        loadMoreView.listView.setDividerHeight(0);
        loadMoreView.listView.setThreshold(PAGE_SIZE);
        // Pull-to-refresh goes back to page 1, so onResult clears the adapter instead of
        // appending.
        loadMoreView.setOnRefreshListener(() -> {
            loadMoreView.swipeRefresh.setRefreshing(true);
            query.type = 1;
            requestData();
        });
        adapter = new WalletHistoryAdapter(activity);
        loadMoreView.listView.setAdapter(adapter);

        totalMoneyLayout = view.findViewById(R.id.WalletMoney_total_money_layout);
        totalMoneyLabel = view.findViewById(R.id.WalletHome_total_money_label);

        fromDate = Calendar.getInstance();
        // Calendar is lenient by default, so a day number below 1 rolls into the previous year,
        // e.g. January 10 becomes December 11 of the year before.
        fromDate.set(Calendar.DAY_OF_YEAR, fromDate.get(Calendar.DAY_OF_YEAR) - 30);
        toDate = Calendar.getInstance();

        ExtendedTextView stringView = view.findViewById(R.id.history_from_date);
        // The labels are written before the query setup below truncates both calendars to the
        // hour.
        stringView.setText(activity.getString(R.string.history_from_date,
                AppUtils.formatDate(fromDate.getTimeInMillis())));
        stringView = view.findViewById(R.id.history_to_date);
        stringView.setText(activity.getString(R.string.history_to_date,
                AppUtils.formatDate(toDate.getTimeInMillis())));

        query.type = 1;
        query.from = hourStartSeconds(fromDate);
        // Both ends are rounded down to the start of their hour, so the end is the start of the
        // current hour.
        query.to = hourStartSecondsFromDate(toDate);

        // When offline only an alert is shown and hasMore stays false, so load-more does nothing;
        // pull-to-refresh still sends the query.
        if (activity.isNetworkAvailable()) {
            hasMore = true;
            requestData();
            loadMoreView.showProgress();
        } else {
            loadMoreView.showAlert(R.string.confirm_not_network);
        }
    }

    private void requestData() {
        requester.requestHistory(query);
    }

    @Override
    public void onBackPressed() {
        activity.finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item is reported as handled, but only the search button acts. It opens the
        // filter with the current range and, once a range is chosen, replaces this screen with the
        // search results for it.
        if (item.getItemId() == R.id.menu_search_btn) {
            activity.showDialog(
                DateFilterFragment.newInstance(new DateFilter(fromDate, toDate),
                        (from, to, list) -> {
                            activity.showFragmentDefault(
                                WalletSearchFragment.newInstance(from, to));
                        }
                )
            );
        }
        return true;
    }

    // Truncates the calendar to the hour and returns server-adjusted seconds.
    private long hourStartSeconds(Calendar calendar) {
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        long millis = calendar.getTimeInMillis();
        return (millis + SessionStore.getDeltaTime()) / 1000;
    }

    /**
     * Same truncation and offset as hourStartSeconds, used for the range end, and it also changes
     * the given calendar. E.g. 14:37:12.500 becomes 14:00:00.000, then the session delta in
     * milliseconds is added before dividing by 1000.
     */
    private long hourStartSecondsFromDate(Calendar calendar) {
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        long millis = calendar.getTimeInMillis();
        return (millis + SessionStore.getDeltaTime()) / 1000;
    }

    @Override
    public <T> void onResult(int rs, T result) {
        // Loading and refresh indicators stop first, whatever the outcome.
        loadMoreView.listView.resetLoading();
        loadMoreView.swipeRefresh.setRefreshing(false);

        if (rs == 1 || result == null) {
            showError();
            // Undoes the step made by shouldLoadMore so the failed page is requested again next
            // time; page 1 is never lowered.
            if (query.type > 1) --query.type;
            return;
        }

        WalletHistoryRequest.WalletHistoryResponse data = (WalletHistoryRequest.WalletHistoryResponse) result;
        // The balance row slides in only on the first successful response, while it is not yet
        // shown.
        if (!totalMoneyLayout.isShown()) {
            totalMoneyLayout.setVisibility(View.VISIBLE);
            totalMoneyLayout.setTranslationX(-totalMoneyLayout.getMeasuredHeight());
            totalMoneyLayout.animate().translationX(0f).setDuration(ANIMATION_DURATION).start();
        }
        // E.g. 15 rows keeps paging on, while 9 rows or a null list stops it.
        hasMore = data.transactions != null && data.transactions.size() >= PAGE_SIZE;
        totalMoneyLabel.setText(AppUtils.formatNumber(data.balance));
        // Page 1 replaces the rows; later pages are added to them.
        if (query.type == 1) adapter.clear();

        if (data.transactions == null || data.transactions.size() == 0) {
            // An empty later page just ends paging, without an alert.
            if (query.type == 1) {
                loadMoreView.showAlert(R.string.wallet_empty_alert);
            }
            return;
        }
        adapter.setTransactions(data.transactions);
        loadMoreView.setExpandableAdapter(adapter);
    }

    private void showError() {
        // A full-screen alert appears only when nothing is listed and page 1 failed; otherwise a
        // toast leaves the rows already shown in place.
        if (adapter.isEmpty() && query.type == 1) {
            loadMoreView.showAlert(R.string.error_alert);
        } else {
            Toaster.show(activity, R.string.error_alert);
        }
    }
}
