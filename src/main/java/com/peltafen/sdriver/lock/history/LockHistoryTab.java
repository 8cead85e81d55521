/*
 * Lists the lock and unlock events for the activity's wallet transaction within the range supplied
 * by the pager fragment. onUpdate and onAction send a LockAutoHistoryRequest only when the range
 * changes. LockHistoryLoadCallback then sorts the returned list and binds it into a new
 * LockHistoryAdapter, which replaces the whole list. Each row turns server seconds into local
 * milliseconds by subtracting the session delta that the fragment added when it built the range.
 */
package com.peltafen.sdriver.lock.history;

import unnamed.R;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.peltafen.base.base.BaseComponent;
import com.peltafen.widget.ExtendedTextView;
import com.peltafen.widget.loadmore.ExtendedTabView;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import unnamed.AppUtils;
import unnamed.LockAutoHistoryRequest;
import unnamed.ResultCallback;
import unnamed.SessionStore;

public class LockHistoryTab extends BaseComponent {

    private LockHistoryPagerFragment parent;
    private LockAutoHistoryRequest loader;
    private LockAutoHistoryRequest.LockHistoryQuery query;
    private LockHistoryActivity activity;
    private ExtendedTabView loadMoreView;
    /**
     * The session delta in milliseconds, read once in onViewInit. The adapter subtracts it from
     * server times.
     */
    private long lastTime;
    /**
     * Used only as the list's load-more threshold; this tab sets no page size on the query.
     */
    private static final int PAGE_SIZE = 15;

    public LockHistoryTab(LockHistoryPagerFragment parent) {
        super(parent.getBaseActivity(), R.string.lock_history_tab_title, R.layout.lock_history_tabview);
        this.activity = (LockHistoryActivity) parent.getBaseActivity();
        this.parent = parent;
        loader = new LockAutoHistoryRequest(new LockHistoryLoadCallback());

        // The query is built once from the activity's wallet data. Later calls change only its
        // times and limit.
        query = new LockAutoHistoryRequest.LockHistoryQuery(activity.walletData.transactionId, activity.walletData.type);
    }

    @Override
    public void onViewInit() {

        // Captured once; a later change to the session delta does not reach rows shown by this
        // view.
        lastTime = SessionStore.getDeltaTime();
        loadMoreView = (ExtendedTabView) view.findViewById(R.id.LockHistoryTabView_loadmore);
        loadMoreView.listView.setDividerHeight(0);
        loadMoreView.listView.setThreshold(PAGE_SIZE);
        // Pull-to-refresh sets limit to 1 and resends the current range without touching the
        // times.
        loadMoreView.setOnRefreshListener(() -> {
            loadMoreView.swipeRefresh.setRefreshing(true);
            query.limit = 1;
            loader.send(query);
        });
    }

    @Override
    public void onUpdate(Object... params) {
        // params must hold two Long values, from first and to second; the pager passes autoboxed
        // longs.
        long from = (Long) params[0];
        long to = (Long) params[1];
        // If both ends equal the last values sent, no request is made and the current list stays.
        if (from != query.fromTime || to != query.toTime) {
            loadMoreView.showProgress();
            query.fromTime = from;
            query.toTime = to;
            loader.send(query);
        }
    }

    @Override
    public void onAction(Object... params) {
        // Actions and updates are handled the same way.
        onUpdate(params);
    }

    private class LockHistoryLoadCallback implements ResultCallback<LockAutoHistoryRequest.LockHistoryResponse> {

        @Override
        public void onCompleted(int requestCode) {
            // Ends both the load-more state and the swipe spinner.
            loadMoreView.resetLoadMore();
            loadMoreView.stopRefreshing();
        }

        @Override
        public void onFailed(int requestCode, Throwable t) {
            loadMoreView.showAlert(R.string.error_alert);
        }

        @Override
        public void onResult(int requestCode, LockAutoHistoryRequest.LockHistoryResponse result) {
            // When AppUtils.isEmptyList reports no histories, an alert is shown and no new adapter
            // is applied.
            if (AppUtils.isEmptyList(result.histories)) {
                loadMoreView.showAlert(R.string.lock_history_empty_alert);
            }
            else {
                // Sorts in place by LockHistory's natural order, which needs LockHistory to be
                // Comparable.
                Collections.sort(result.histories);
                // Each result gets a new adapter, so the rows are replaced, not appended.
                loadMoreView.applyAdapter(new LockHistoryAdapter(activity, result.histories));
            }
        }
    }

    private class LockHistoryAdapter extends BaseAdapter {

        private Activity context;
        private List<LockAutoHistoryRequest.LockHistory> items;
        private LayoutInflater inflater;
        private final int greenColor;
        private final int redColor;

        private LockHistoryAdapter(Activity context, List<LockAutoHistoryRequest.LockHistory> items) {
            super();
            this.context = context;
            inflater = this.context.getLayoutInflater();
            this.items = items;
            greenColor = ContextCompat.getColor(this.context, R.color.green_main);
            redColor = ContextCompat.getColor(this.context, R.color.red_main);
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows.
            return items == null ? 0 : items.size();
        }

        @Override
        public LockAutoHistoryRequest.LockHistory getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LockAutoHistoryRequest.LockHistory item = getItem(position);
            ViewHolder holder;
            // A new row is inflated and its views cached in a ViewHolder tag; recycled rows reuse
            // that tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.lock_history_item, parent, false);
                holder = new ViewHolder();
                holder.lockType = (ExtendedTextView) convertView.findViewById(R.id.LockHistoryTab_lock_type);
                holder.startTime = (ExtendedTextView) convertView.findViewById(R.id.LockHistoryTab_time_start);
                holder.endTime = (ExtendedTextView) convertView.findViewById(R.id.LockHistoryTab_time_end);
                holder.currentPoint = (ExtendedTextView) convertView.findViewById(R.id.LockHistoryTab_current_point);
                holder.currentPointLayout = convertView.findViewById(R.id.LockHistoryTab_current_point_layout);
                holder.statusIcon = (ImageView) convertView.findViewById(R.id.lock_history_icon_status);
                holder.typeIcon = (ImageView) convertView.findViewById(R.id.LockHistoryTab_lock_type_icon);
                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.lockType.setValue(item.driver);
            // Seconds × 1000 gives milliseconds, and subtracting lastTime removes the session
            // shift. For example, startTime 3600 with a delta of 5000 ms formats 3,595,000 ms.
            holder.startTime.setText(context.getString(R.string.lock_history_start_time, formatTime(item.startTime * 1000L - lastTime)));
            holder.endTime.setText(context.getString(R.string.lock_history_end_time, formatTime(item.endTime * 1000L - lastTime)));
            // This tab never shows the current-point row.
            holder.currentPointLayout.setVisibility(View.GONE);

            GradientDrawable background = (GradientDrawable) holder.statusIcon.getBackground();
            // Locking is drawn red and unlocking green. Any other action leaves whatever icon and
            // colors a recycled row already had.
            if (item.action == LockAutoHistoryRequest.LockHistory.LockAction.LOCKING) {
                holder.statusIcon.setImageResource(R.drawable.ic_lock);
                background.setColor(redColor);
                holder.typeIcon.setColorFilter(redColor);
            }
            else if (item.action == LockAutoHistoryRequest.LockHistory.LockAction.UNLOCK) {
                holder.statusIcon.setImageResource(R.drawable.ic_unlock);
                background.setColor(greenColor);
                holder.typeIcon.setColorFilter(greenColor);
            }

            return convertView;
        }

        public String formatTime(long time) {
            // A formatter is created on each call with the device's default locale, using a
            // 24-hour time followed by the day.
            return new SimpleDateFormat("HH:mm:ss - dd/MM/yyyy", Locale.getDefault()).format(new Date(time));
        }

        private class ViewHolder {

            private ExtendedTextView lockType;
            private ImageView statusIcon;
            private ExtendedTextView startTime;
            private ExtendedTextView endTime;
            private ExtendedTextView currentPoint;
            private View currentPointLayout;
            private ImageView typeIcon;
        }
    }
}
