/*
 * Shows the driver's trip history in a paged, pull-to-refresh expandable list. A single TripQuery
 * holds the date range and the page number in its mode field: mode 1 is the first page, and each
 * load-more adds one. fetchTrips sends the query to the default or the V3 endpoint depending on
 * the server version. HistoryLoadCallback clears the adapter on page 1, appends trips, and uses
 * the page size to decide whether more pages exist. onAction always resets to page 1 and reloads,
 * while onUpdate does so only when the range changed.
 */
package com.peltafen.sdriver.history;

import com.peltafen.base.base.BaseComponent;
import com.peltafen.widget.loadmore.ExpandedTabView;
import com.peltafen.widget.loadmore.LoadMoreExpandedListView;

import unnamed.ApiEndpoint;
import unnamed.ApiRequest;
import unnamed.R;
import unnamed.ResultCallback;
import unnamed.TripHistoryRequest;

/**
 * The trip history tab view, containing the history listview.
 * <p>
 * It is designed to be used as a tab view of HistoryActivity.
 */
public class HistoryDetailTabView extends BaseComponent implements LoadMoreExpandedListView.OnLoadMoreListener {

    /**
     * A reply with fewer than 15 trips marks the last page.
     */
    private static final int PAGE_SIZE = 15;

    private HistoryActivity historyActivity;
    protected ExpandedTabView listView;
    private HistoryExpandableAdapter adapter;
    private TripHistoryRequest.TripQuery request;
    private boolean hasMore;

    /**
     * Creates a new tab view for trip history
     *
     * @param activity the history activity
     */
    public HistoryDetailTabView(HistoryActivity activity) {
        super(activity, R.string.history_detail_title, R.layout.history_detail_tabview);
        historyActivity = activity;

        // The query is built once from the signed-in user; later calls change only its times and
        // mode.
        request = new TripHistoryRequest.TripQuery(activity.user.username, String.valueOf(activity.user.operatorInfo.id), activity.user.operatorInfo.operatorId);
    }

    private void reload() {
        //Reset view
        listView.showProgress();
        fetchTrips();
    }

    private void fetchTrips() {
        HistoryLoadCallback loadCallback = new HistoryLoadCallback();

        ApiRequest<TripHistoryRequest.TripQuery, TripHistoryRequest.TripHistoryResult> apiRequest = new TripHistoryRequest(loadCallback);
        // Servers at version 2 or lower get the default endpoint; newer ones get DRIVER_TRIP_V3
        // with the same query.
        if (historyActivity.user.getVersionServer() <= 2) {
            apiRequest.send(request);
        } else {
            apiRequest.send(ApiEndpoint.DRIVER_TRIP_V3, request);
        }
    }

    @Override
    public boolean shouldLoadMore() {
        // The page number advances before the send, and the return value tells the list whether
        // another page is on its way.
        if (hasMore) {
            request.mode++;
            fetchTrips();
        }
        return hasMore;
    }

    @Override
    public void onViewInit() {
        listView = view.findViewById(R.id.HistoryFragment_loadmore);
        listView.listView.setOnLoadMoreListener(this);

        // Remove the default divider height
        listView.listView.setDividerHeight(0);
        listView.listView.setThreshold(PAGE_SIZE);
        listView.setOnRefreshListener(() -> {
            listView.swipeRefresh.setRefreshing(true);
            request.mode = 1;
            fetchTrips();
        });

        adapter = new HistoryExpandableAdapter(historyActivity);
        listView.listView.setAdapter(adapter);

        // No fetch happens here; the first page loads once onAction or onUpdate supplies a range.
        // Offline, hasMore stays false, so scrolling never requests more pages.
        if (historyActivity.isNetworkAvailable()) {
            hasMore = true;
            request.mode = 1;
        } else {
            listView.showAlert(R.string.confirm_not_network);
        }

    }

    @Override
    public void onAction(final Object... params) {
        // params[0] and params[1] must be boxed longs holding start and end; other types fail the
        // cast.
        request.startTime = (long) params[0];
        request.endTime = (long) params[1];
        request.mode = 1;
        reload();
    }

    @Override
    public void onUpdate(final Object... params) {
        long newStartTime = (long) params[0];
        long newEndTime = (long) params[1];
        // Example: the same start and end as before sends no request, while a new end time resets
        // to page 1 and reloads.
        if (newStartTime != request.startTime || newEndTime != request.endTime) {
            request.startTime = newStartTime;
            request.endTime = newEndTime;
            request.mode = 1;
            reload();
        }
    }

    private class HistoryLoadCallback implements ResultCallback<TripHistoryRequest.TripHistoryResult> {
        @Override
        public void onResult(int resultType, TripHistoryRequest.TripHistoryResult data) {
            // Example: 15 trips returned sets hasMore to true and the next scroll asks for the
            // next page; 14 trips or none sets it to false.
            hasMore = (data.trips != null && data.trips.size() >= PAGE_SIZE);
            // first page: drop the old items
            if (request.mode == 1) {
                // Clearing before adding keeps a refresh or a new range from showing stale rows.
                adapter.clear();
            }
            // if data's not empty: set data for listView
            if (data.trips != null && data.trips.size() != 0) {
                // keep the old items and add the new ones
                adapter.addTrips(data.trips);
                listView.setExpandableAdapter(adapter);
            } else {
                // An empty later page keeps the rows already shown and only stops paging.
                if (request.mode == 1) {
                    listView.showAlert(R.string.history_empty_alert);
                }
            }
        }

        @Override
        public void onFailed(int statusCode, Throwable t) {
            listView.showAlert(R.string.error_alert);
        }

        @Override
        public void onCompleted(int statusCode) {
            // Ends the load-more state and the swipe spinner so another load can start.
            listView.listView.resetLoading();
            listView.swipeRefresh.setRefreshing(false);
        }
    }
}
