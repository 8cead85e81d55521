package com.peltafen.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * RecyclerView that asks its listener for the next page when the list is scrolled to within
 * VISIBLE_THRESHOLD rows of its end. Only one request runs at a time: finishLoading must be called
 * when a page has arrived, and setLoadMoreEnabled(false) stops further requests (e.g. after a
 * short page).
 */
public class LoadMoreRecyclerView extends RecyclerView {

    public interface OnLoadMoreListener {
        /**
         * currentPage is the 1-based number of the page to load, counted from the items shown.
         */
        void onLoadMore(int currentPage);
    }

    private static final int VISIBLE_THRESHOLD = 3;
    private int pageSize = 15;
    private boolean loadMoreEnabled = true;
    private boolean loading;
    private OnLoadMoreListener loadMoreListener;

    public LoadMoreRecyclerView(Context context) {
        super(context);
        init(context);
    }

    public LoadMoreRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // A layout manager named in the layout XML is kept; otherwise the list is vertical.
        if (getLayoutManager() == null) {
            setLayoutManager(new LinearLayoutManager(context));
        }
        addOnScrollListener(new LoadMoreScrollListener());
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        this.loadMoreEnabled = enabled;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    public void bindAdapter(LoadMoreAdapter adapter) {
        setAdapter(adapter);
    }

    /**
     * Redraws the rows from the adapter's list, which the caller has changed in place.
     */
    public void refresh() {
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
    }

    public void finishLoading() {
        loading = false;
    }

    /**
     * Called after scrolls and after layouts that change the visible range (dy 0).
     */
    void checkLoadMore() {
        if (!loadMoreEnabled || loading || loadMoreListener == null || getAdapter() == null) {
            return;
        }
        LayoutManager layoutManager = getLayoutManager();
        if (!(layoutManager instanceof LinearLayoutManager)) {
            return;
        }
        int total = getAdapter().getItemCount();
        int lastVisible = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        if (total > 0 && lastVisible >= total - 1 - VISIBLE_THRESHOLD) {
            loading = true;
            loadMoreListener.onLoadMore(total / Math.max(pageSize, 1) + 1);
        }
    }

    private class LoadMoreScrollListener extends OnScrollListener {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            checkLoadMore();
        }
    }

    /**
     * Adapter over a list that the caller owns and changes; each row is inflated from
     * getLayoutRes and a tap on it calls onItemBound with its holder and item.
     */
    public abstract static class LoadMoreAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
        protected final List<T> items;

        public LoadMoreAdapter(List<T> items) {
            this.items = items;
        }

        @LayoutRes
        protected abstract int getLayoutRes();

        public abstract VH createViewHolder(View itemView);

        public abstract void bindItem(VH holder, T item);

        /**
         * Row tap; does nothing unless overridden.
         */
        protected void onItemBound(VH holder, T item) {
        }

        @NonNull
        @Override
        public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createViewHolder(LayoutInflater.from(parent.getContext()).inflate(getLayoutRes(), parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull VH holder, int position) {
            T item = items.get(position);
            bindItem(holder, item);
            holder.itemView.setOnClickListener(new LoadMoreClickListener(this, holder, item));
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }
    }
}
