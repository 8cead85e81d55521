/*
 * Binds Article rows for a load-more RecyclerView. The title is shown in sentence case and the
 * date as dd/MM/yyyy, and the detail text is coloured red while the article is unread. Read status
 * is a SparseArray from ArticleReadStore whose keys are article ids. onItemBound opens a
 * NotifyWebFragment dialog with the summary; for an unread article, its callback reloads read
 * status and switches the row to the normal colour.
 */
package com.peltafen.sdriver.article;

import android.graphics.Typeface;
import android.util.SparseArray;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.peltafen.widget.ExtendedTextView;
import com.peltafen.widget.LoadMoreRecyclerView;
import com.peltafen.widget.notify.NotifyWebFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import unnamed.R;
import unnamed.SessionStore;

public class ArticleAdapter extends LoadMoreRecyclerView.LoadMoreAdapter<Article, ArticleAdapter.ViewHolder> {
    private final int itemType = 0;
    private final int headerType = 1;
    protected ArticleActivity activity;
    /**
     * Server time offset in milliseconds from SessionStore, subtracted from each publish time
     * before formatting.
     */
    protected long timeOffset;
    /**
     * An id present as a key means the article has been read; the value is the id as a string.
     */
    protected SparseArray<String> readStatus;
    protected final int contentColor;
    protected final int highlightColor;
    protected SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

    public ArticleAdapter(ArticleActivity activity, ArrayList<Article> items) {
        super(items);
        timeOffset = SessionStore.getDeltaTime();
        this.activity = activity;
        readStatus = ArticleReadStore.loadReadStatus(activity);
        contentColor = ContextCompat.getColor(activity, R.color.article_item_content);
        highlightColor = ContextCompat.getColor(activity, R.color.red_main);
    }

    @Override
    protected void onItemBound(final ViewHolder view, final Article item) {
        if (!isRead(item.id)) {
            // The callback reloads the whole map from storage instead of adding this id, then
            // recolours only this holder's detail view.
            activity.showDialog(NotifyWebFragment.newInstance(item.summary, () -> {
                readStatus = ArticleReadStore.loadReadStatus(activity);
                view.detailView.setTextColor(contentColor);
            }));
        } else {
            activity.showDialog(NotifyWebFragment.newInstance(item.summary, null));
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.article_recycler_item;
    }

    @Override
    public ViewHolder createViewHolder(View itemView) {
        return new ViewHolder(itemView);
    }

    @Override
    public void bindItem(final ViewHolder holder, final Article item) {
        // Lowercasing before capitalize turns "BREAKING NEWS" into "Breaking news".
        holder.titleView.setText(capitalize(item.title.toLowerCase()));
        // publishTime is in seconds; the 1000L multiplier keeps the math in long, so 1,700,000,000
        // s becomes 1,700,000,000,000 ms before timeOffset is subtracted.
        holder.timeView.setText(dateFormat.format(item.publishTime * 1000L - timeOffset));
        if (!isRead(item.id)) holder.detailView.setTextColor(highlightColor);
        else holder.detailView.setTextColor(contentColor);
    }

    protected boolean isRead(int id) {
        // A null map counts as unread for every id.
        return readStatus != null && readStatus.get(id, null) != null;
    }

    /**
     * str must be non-null and non-empty, since setCharAt(0) needs a first character.
     */
    private String capitalize(String str) {
        StringBuilder sb = new StringBuilder(str);
        sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
        return sb.toString();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ExtendedTextView titleView;
        public ExtendedTextView timeView;
        public ExtendedTextView detailView;

        public ViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.news_item_content);
            timeView = itemView.findViewById(R.id.news_item_time);
            // Time and detail text are set to italic once per holder, not on every bind.
            timeView.setTypeface(null, Typeface.ITALIC);
            detailView = itemView.findViewById(R.id.news_item_detail);
            detailView.setTypeface(null, Typeface.ITALIC);
        }
    }
}
