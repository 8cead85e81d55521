/*
 * Binds the scored entries of one trip's rating detail into list rows. It extends
 * LoadMoreRecyclerView.LoadMoreAdapter, passes the entry list to the base constructor, and
 * supplies the row layout, the view holder and bindItem. Each row shows the label with only its
 * first letter upper-cased, the time converted from server seconds to local time, the score with
 * red icons when negative, and the maximum score.
 */
package com.peltafen.sdriver.ratemark;

import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.peltafen.widget.ExtendedTextView;
import com.peltafen.widget.LoadMoreRecyclerView;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import unnamed.R;
import unnamed.RatingHistoryDetailRequest;
import unnamed.SessionStore;

public class RateMarkDetailAdapter extends LoadMoreRecyclerView.LoadMoreAdapter<RatingHistoryDetailRequest.RatingHistoryItem, RateMarkDetailAdapter.DetailViewHolder> {
    /**
     * Gives hours:minutes - day/month/year in the default locale; format accepts a millisecond
     * Long as a Number.
     */
    protected SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm - dd/MM/yyyy", Locale.getDefault());
    protected RateMarkActivity activity;
    /**
     * Holds SessionStore's delta in milliseconds and not an absolute time.
     */
    protected long serverTime;

    public RateMarkDetailAdapter(RateMarkActivity activity, List<RatingHistoryDetailRequest.RatingHistoryItem> items) {
        super(items);
        this.activity = activity;
        serverTime = SessionStore.getDeltaTime();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.rate_mark_detail_recycler_item;
    }

    @Override
    public DetailViewHolder createViewHolder(View itemView) {
        return new DetailViewHolder(itemView);
    }

    @Override
    public void bindItem(DetailViewHolder holder, RatingHistoryDetailRequest.RatingHistoryItem item) {
        // The label is lower-cased before its first character is raised, so "GOOD DRIVING" becomes
        // "Good driving".
        holder.content.setText(capitalize(item.label.toLowerCase()));
        // Server seconds become milliseconds and the delta is subtracted to give local time.
        holder.time.setText(dateFormat.format((item.timestamp * 1000L) - serverTime));
        holder.point.setText(activity.getString(R.string.rm_point_in_trip, "" + item.score));

        // A negative score tints both icons red; otherwise the tint is cleared for recycled rows.
        if (item.score < 0) {
            holder.pointIcon.setColorFilter(ContextCompat.getColor(activity, R.color.red_main));
            holder.pointTotalIcon.setColorFilter(ContextCompat.getColor(activity, R.color.red_main));
        } else {
            holder.pointIcon.clearColorFilter();
            holder.pointTotalIcon.clearColorFilter();
        }

        holder.pointTotal.setText(activity.getString(R.string.rm_point_current_total, "" + item.maxScore));
    }

    private String capitalize(String original) {
        // Null or empty input returns an empty string.
        if (original == null || original.isEmpty()) {
            return "";
        }

        StringBuilder stringBuilder = new StringBuilder(original);
        stringBuilder.setCharAt(0, Character.toUpperCase(stringBuilder.charAt(0)));
        return stringBuilder.toString();
    }

    /**
     * Looks up the row's six views once per holder.
     */
    public static class DetailViewHolder extends RecyclerView.ViewHolder {
        public ExtendedTextView content;
        public ExtendedTextView time;
        public ExtendedTextView point;
        private ImageView pointIcon;
        public ExtendedTextView pointTotal;
        private ImageView pointTotalIcon;

        public DetailViewHolder(View itemView) {
            super(itemView);
            content = itemView.findViewById(R.id.rm_detail_item_content);
            time = itemView.findViewById(R.id.rm_detail_item_time);
            point = itemView.findViewById(R.id.rm_detail_item_point);
            pointTotal = itemView.findViewById(R.id.rm_detail_item_point_total);
            pointIcon = itemView.findViewById(R.id.ic_rate_mark_point);
            pointTotalIcon = itemView.findViewById(R.id.ic_rate_mark_point_total);
        }
    }
}
