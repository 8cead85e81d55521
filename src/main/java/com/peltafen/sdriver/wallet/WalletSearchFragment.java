/*
 * Lists wallet transactions for a date range under day headers in a paged, expandable list. The
 * range comes from newInstance or, after recreation, from the arguments bundle; initViews turns it
 * into the query, and applyDateRange shows it and requests page 1. query.type serves as the page
 * number: load-more advances it, refresh and a new range reset it to 1, and a failed response
 * steps it back. Each successful page is sorted and bucketed by day in WalletListAdapter, which
 * continues the last day group across pages. Back opens a new balance screen, and a choice in the
 * filter dialog reloads the list.
 */
package com.peltafen.sdriver.wallet;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.peltafen.base.base.BackPressHandler;
import com.peltafen.base.base.BaseFragment;
import com.peltafen.widget.ExtendedTextView;
import com.peltafen.widget.loadmore.ExpandedTabView;
import com.peltafen.widget.loadmore.LoadMoreExpandedListView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import unnamed.AppUtils;
import unnamed.DateFilter;
import unnamed.HistoryFilterFragment;
import unnamed.MiscUtil;
import unnamed.R;
import unnamed.ApiResponseCallback;
import unnamed.SessionStore;
import unnamed.Toaster;
import unnamed.WalletHistoryRequest;

public class WalletSearchFragment extends BaseFragment implements LoadMoreExpandedListView.OnLoadMoreListener,
        BackPressHandler, HistoryFilterFragment.OnFilterSelectedListener, ApiResponseCallback {

    private static final int PAGE_SIZE = 15;
    /**
     * Bundle keys under which the range is saved, so a recreated fragment can read it back.
     */
    private static final String ARG_FROM_DATE = "from_date";
    private static final String ARG_TO_DATE = "to_date";
    protected ExpandedTabView loadMoreView;
    private WalletActivity activity;
    private WalletListAdapter adapter;
    private WalletHistoryRequest requester;
    private ExtendedTextView fromDateLabel, toDateLabel;
    private WalletHistoryRequest.HistoryEntry query;
    private Calendar fromDate, toDate;
    /**
     * True only while the last page came back full; it stays false until a request is sent online.
     */
    private boolean hasMore;

    public static WalletSearchFragment newInstance(Calendar from, Calendar to) {
        WalletSearchFragment fragment = new WalletSearchFragment();
        Bundle args = BaseFragment.createArgumentsWithTitle(R.string.wallet_search_label,
                R.layout.wallet_search_fragment);
        // The range is kept on the instance and also in the arguments bundle so a recreated
        // fragment can restore it. These are the caller's
        // calendar objects, and initViews truncates them in place.
        fragment.fromDate = from;
        fragment.toDate = to;
        args.putSerializable(ARG_FROM_DATE, from);
        args.putSerializable(ARG_TO_DATE, to);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onPreViewReady(View view) {
        activity = (WalletActivity) getActivity();
        // Registering here sends back presses to onBackPressed below.
        activity.setBackPressHandler((BackPressHandler) this);
        requester = new WalletHistoryRequest(WalletSearchFragment.this);
        query = requester.new HistoryEntry(activity.user.operatorInfo.driverId, activity.user.driverCode);
        // A fragment recreated by the system through its no-argument constructor has null fields,
        // so the range is read back from the arguments.
        if (fromDate == null && getArguments() != null) {
            fromDate = (Calendar) getArguments().getSerializable(ARG_FROM_DATE);
            toDate = (Calendar) getArguments().getSerializable(ARG_TO_DATE);
        }
    }

    @Override
    protected void initViews(View view) {
        loadMoreView = view.findViewById(R.id.WalletSearch_loadmore_listview);
        loadMoreView.listView.setOnLoadMoreListener(this);
        loadMoreView.listView.setDividerHeight(0);
        loadMoreView.listView.setThreshold(PAGE_SIZE);
        // Refresh reloads page 1 of the current range.
        loadMoreView.setOnRefreshListener(() -> {
            loadMoreView.swipeRefresh.setRefreshing(true);
            query.type = 1;
            reload();
        });
        adapter = new WalletListAdapter(activity);
        loadMoreView.listView.setAdapter(adapter);
        // The dialog reports back through onFilterSelected, because this fragment is passed as its
        // listener.
        view.findViewById(R.id.WalletSearch_choose_date_layout).setOnClickListener(v -> {
            activity.showDialog(DateFilterFragment.newInstance(new DateFilter(fromDate, toDate),
                    WalletSearchFragment.this));
        });
        fromDateLabel = view.findViewById(R.id.WalletSearch_history_from_date);
        toDateLabel = view.findViewById(R.id.WalletSearch_history_to_date);
        // When online, applyDateRange sets these values again. Truncating an already truncated
        // calendar gives the same seconds, so both passes agree.
        query.type = 1;
        query.from = hourStartSeconds(fromDate);
        query.to = hourStartSecondsFromDate(toDate);

        // When offline, nothing is requested and the date labels keep their layout text, since
        // only applyDateRange fills them. hasMore stays false, but refresh still sends the query
        // set above.
        if (activity.isNetworkAvailable()) {
            hasMore = true;
            applyDateRange(fromDate, toDate);
            loadMoreView.showProgress();
        } else {
            loadMoreView.showAlert(R.string.confirm_not_network);
        }
    }

    @Override
    public boolean shouldLoadMore() {
        if (hasMore) {
            ++query.type;
            reload();
        }
        return hasMore;
    }

    @Override
    public void onBackPressed() {
        // Back opens a fresh balance screen rather than leaving the activity.
        activity.showFragmentDefault(WalletMoneyFragment.newInstance());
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
     * Same as hourStartSeconds but for the range end; it also changes the passed calendar in
     * place.
     */
    private long hourStartSecondsFromDate(Calendar calendar) {
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        long millis = calendar.getTimeInMillis();
        return (millis + SessionStore.getDeltaTime()) / 1000;
    }

    @Override
    public void onFilterSelected(Calendar from, Calendar to, List<Byte> selectedItems) {
        applyDateRange(from, to);
    }

    /**
     * Stores and shows the range, then restarts at page 1 behind the progress view. It needs
     * initViews to have run, because the labels and loadMoreView are found there.
     */
    private void applyDateRange(Calendar from, Calendar to) {
        fromDate = from;
        fromDateLabel.setText(activity.getString(R.string.history_from_date,
                AppUtils.formatDate(fromDate.getTimeInMillis())));
        toDate = to;
        toDateLabel.setText(activity.getString(R.string.history_to_date,
                AppUtils.formatDate(toDate.getTimeInMillis())));

        // Truncation changes the stored calendars, so afterwards fromDate and toDate hold hour
        // starts, while the labels above show the values from before.
        query.from = hourStartSeconds(fromDate);
        query.to = hourStartSecondsFromDate(toDate);
        query.type = 1;
        loadMoreView.showProgress();

        reload();
    }

    @Override
    public <T> void onResult(int rs, T result) {
        loadMoreView.listView.resetLoading();
        loadMoreView.swipeRefresh.setRefreshing(false);

        // A failure on a later page steps the page number back so the next load-more retries it;
        // page 1 stays 1.
        if (rs == 1 || result == null) {
            showError();
            if (query.type > 1) --query.type;
            return;
        }

        WalletHistoryRequest.WalletHistoryResponse data = (WalletHistoryRequest.WalletHistoryResponse) result;
        // A page of 15 or more rows keeps paging on; a shorter, empty or null one stops it.
        hasMore = data.transactions != null && data.transactions.size() >= PAGE_SIZE;
        // Page 1 drops all day groups, so the new results start again at group 0.
        if (query.type == 1) adapter.clearAll();

        if (data.transactions == null || data.transactions.size() == 0) {
            // An empty later page ends paging without an alert.
            if (query.type == 1) {
                loadMoreView.showAlert(R.string.wallet_empty_alert);
            }
            return;
        }
        adapter.groupItems(data.transactions);
        loadMoreView.setExpandableAdapter(adapter);
    }

    private void showError() {
        // A full-screen alert is shown only when no groups exist and page 1 failed; otherwise a
        // toast is shown.
        if (adapter.isEmpty() && query.type == 1) {
            loadMoreView.showAlert(R.string.error_alert);
        } else {
            Toaster.show(activity, R.string.error_alert);
        }
    }

    private void reload() {
        requester.requestHistory(query);
    }

    /**
     * Expandable adapter with one group per calendar day and that day's transactions as its
     * children. groupItems gives both SparseArrays the keys 0, 1, 2 and so on in order, so
     * valueAt(position) is the entry for that group position. groupIds holds each day's midnight
     * in device-time seconds.
     */
    class WalletListAdapter extends BaseExpandableListAdapter {
        private long timeOffset;
        private DateFormat dayFormat, monthFormat, timeFormat;
        private SparseArray<List<WalletTransaction>> childrenByGroup;
        private SparseArray<Long> groupIds;
        private LayoutInflater inflater;
        private List<WalletTransaction> items;
        private WalletActivity activity;

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Returns null when the group has no child list, instead of failing.
            return childrenByGroup.valueAt(groupPosition) == null ? null
                    : childrenByGroup.valueAt(groupPosition).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                View view, ViewGroup parent) {
            ViewHolder holder = null;
            // Holder pattern: a freshly inflated row has its views looked up once, and recycled
            // rows get the holder back from the view tag.
            if (view == null) {
                view = inflater.inflate(R.layout.wallet_money_item, parent, false);
                holder = new ViewHolder();
                holder.dayTime = view.findViewById(R.id.WalletItem_day_time);
                holder.type = view.findViewById(R.id.WalletItem_type);
                holder.statusLayout = view.findViewById(R.id.WalletItem_status_layout);
                holder.status = view.findViewById(R.id.WalletItem_status);
                holder.code = view.findViewById(R.id.WalletItem_code);
                holder.codeLayout = view.findViewById(R.id.WalletItem_code_layout);
                holder.money = view.findViewById(R.id.WalletItem_money);
                holder.code2 = view.findViewById(R.id.WalletItem_code_2);
                holder.surplusMoney = view.findViewById(R.id.WalletItem_surplus_money);
                holder.surplusMoneyLayout = view.findViewById(R.id.WalletItem_surplus_money_layout);
                holder.note = view.findViewById(R.id.WalletItem_note);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            view.setOnClickListener(new ItemClickListener(this));
            WalletTransaction item = (WalletTransaction) getChild(groupPosition, childPosition);
            // Converts server seconds to device milliseconds by removing the session delta, e.g.
            // timestamp 1000 with a delta of 5000 ms gives 995000 ms.
            long dateInMillis = item.timestamp * 1000 - timeOffset;
            // Reads as the day, then "TH" and the month number, then the time, e.g. "07 TH3 |
            // 14:05:09".
            String dateStr = dayFormat.format(dateInMillis) + " TH" + monthFormat
                    .format(dateInMillis) + " | " + timeFormat.format(dateInMillis);
            holder.dayTime.setText(dateStr);
            holder.codeLayout.setVisibility(View.VISIBLE);
            holder.code.setText(activity.user.driverCode + "-" + item.orderId);

            WalletTransaction.TransactionType type = item.getType();
            holder.type.setText(item.title);
            holder.type.setBackgroundResource(type.colorRes);

            String etMoney = AppUtils.formatNumber(item.amount);
            // A minus sign is added only to non-zero MINUS amounts, so a zero amount shows without
            // a sign.
            if (item.amount != 0f && type == WalletTransaction.TransactionType.MINUS) {
                etMoney = MiscUtil.concatPair("-", etMoney);
            }
            holder.money.setText(etMoney);
            holder.note.setText(item.note);
            holder.surplusMoney.setText(AppUtils.formatNumber(item.balance));
            // Both branches set every toggled view and the background, because recycled rows keep
            // whatever the previous item set. Unconfirmed rows show their status text and hide the
            // balance.
            if (item.getStatus() != WalletTransaction.TransactionStatus.CONFIRM) {
                holder.statusLayout.setVisibility(View.VISIBLE);
                holder.status.setText(item.statusText);
                holder.surplusMoneyLayout.setVisibility(View.GONE);
                view.setBackgroundResource(R.drawable.gray_sub);
            } else {
                holder.statusLayout.setVisibility(View.GONE);
                holder.surplusMoneyLayout.setVisibility(View.VISIBLE);
                view.setBackgroundResource(R.drawable.white_full);
            }
            return view;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // A missing map or missing list counts as zero children.
            if (childrenByGroup == null || childrenByGroup.valueAt(groupPosition) == null) {
                return 0;
            }
            return childrenByGroup.valueAt(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupIds.valueAt(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return groupIds == null ? 0 : groupIds.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                ViewGroup parent) {
            if (convertView == null) {
                // Inflated without a parent, so the layout params of the group layout's root are
                // not applied.
                convertView = inflater.inflate(R.layout.expanded_list_group, null);
            }
            // A group with no day id keeps the header as it was inflated.
            if (getGroup(groupPosition) == null) {
                return convertView;
            }

            convertView.findViewById(R.id.expand_list_group_layout_header)
                    .setBackgroundResource(R.drawable.gray_dark_sub);
            // Group ids are in seconds, so they are scaled to milliseconds for formatting.
            String dateStr = AppUtils.formatDate(((Long) getGroup(groupPosition)) * 1000);

            TextView group_txt = convertView.findViewById(R.id.group_title);
            group_txt.setTextColor(ContextCompat.getColor(activity, R.drawable.white_full));
            group_txt.setTypeface(null, Typeface.BOLD);
            group_txt.setText(dateStr);

            // Each header draw hides the group indicator and expands its group, so day groups are
            // shown expanded.
            LoadMoreExpandedListView expandableListView = (LoadMoreExpandedListView) parent;
            expandableListView.setGroupIndicator(null);
            expandableListView.expandGroup(groupPosition);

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

        @Override
        public boolean isEmpty() {
            // Empty means no day groups; showError uses this to choose between the full-screen
            // alert and a toast.
            return getGroupCount() == 0;
        }

        private class ViewHolder {

            private ExtendedTextView dayTime, type, status, code, money, code2, surplusMoney, note;
            private View codeLayout, statusLayout, surplusMoneyLayout;
        }

        private WalletListAdapter(WalletActivity activity) {
            this.activity = activity;
            this.inflater = this.activity.getLayoutInflater();
            this.items = new ArrayList<>();
            this.childrenByGroup = new SparseArray<>();
            this.groupIds = new SparseArray<>();
            this.dayFormat = new SimpleDateFormat("dd", Locale.getDefault());
            this.monthFormat = new SimpleDateFormat("M", Locale.getDefault());
            this.timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
            // The delta is read only once, here, so later changes to it do not reach this
            // adapter's time conversions.
            this.timeOffset = SessionStore.getDeltaTime();
        }

        // Sorts newest first and buckets the transactions by calendar day.
        public void groupItems(List<WalletTransaction> items) {
            // Sorts the caller's list in place. Only this batch is sorted; rows from earlier pages
            // are not reordered.
            sortByTimeDesc(items);
            // counter starts at the last existing group (-1 when empty, so the first day becomes
            // group 0). For example, days A, A, B give group 0 with two rows and group 1 with one.
            int counter = groupIds.size() - 1;
            // Starting from the last group's day lets the first rows of a later page join that
            // group when they fall on the same day. E.g. if group 2 is day D and a new page brings
            // D, D, E, the two D rows go into group 2 and E opens group 3.
            long group = counter < 0 ? 0 : groupIds.valueAt(counter);
            for (WalletTransaction item : items) {
                Calendar cal = Calendar.getInstance();
                // Each row's device time is cut to midnight to form the day key in seconds.
                cal.setTimeInMillis(item.timestamp * 1000 - timeOffset);
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
                long groupId = Math.abs(cal.getTimeInMillis() / 1000);
                // Rows come newest first, so each day's rows are contiguous, and a changed key
                // moves to the next index.
                if (group != groupId) {
                    ++counter;
                }

                // The day id is stored only when the index is new, and group then tracks that day
                // for the following rows.
                if (groupIds.get(counter) == null) {
                    groupIds.put(counter, (groupId));
                    group = groupId;
                }
                if (childrenByGroup.get(counter) == null) {
                    childrenByGroup.put(counter, new ArrayList<>());
                }
                childrenByGroup.get(counter).add(item);
            }
        }

        private void sortByTimeDesc(List<WalletTransaction> list) {
            // Ties return 0, and Collections.sort is stable, so equal timestamps keep their
            // incoming order.
            Collections.sort(list, (i1, i2) -> {
                long time1 = (i1.timestamp * 1000L) - timeOffset,
                        time2 = (i2.timestamp * 1000L) - timeOffset;
                if (time1 > time2) {
                    return -1;
                }
                if (time1 < time2) {
                    return 1;
                }
                return 0;
            });
        }

        /**
         * Called for page 1, so the next groupItems call rebuilds the groups from index 0.
         */
        public void clearAll() {
            groupIds.clear();
            childrenByGroup.clear();
            items.clear();
        }
    }
}
