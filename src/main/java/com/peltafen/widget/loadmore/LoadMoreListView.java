/*
 * ListView that requests more rows from a listener once the user reaches the bottom, showing a
 * spinner in a footer while the load is in progress. All three constructors run initFooter, which
 * adds the footer and installs a private scroll listener. The loading flag lets only one request
 * through per load; it goes true when shouldLoadMore returns true and back to false only through
 * resetLoading, which the owner calls once the new rows are in place.
 */
package com.peltafen.widget.loadmore;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import unnamed.R;

public class LoadMoreListView extends ListView {

    private static final String TAG = "EndlessListView";
    /**
     * Lists whose totalItemCount, footer row included, is under this value never trigger a
     * request.
     */
    private static final int DEFAULT_THRESHOLD = 20;

    public interface OnLoadMoreListener {
        /**
         * It is triggered when we are almost at the End of the list.
         * Do something to load more items, like perform an API request, query a cursor to load from local cache, etc.
         * Called from the UI (main) thread.
         *
         * @return true if more items are being loaded, which shows the footer progress bar
         */
        boolean shouldLoadMore();
    }

    private OnLoadMoreListener loadMoreListener;
    private ProgressBar progressBar;

    /**
     * Guards onScroll so repeated scroll events while a load runs do not call the listener again.
     */
    private boolean loading;
    private int threshold = DEFAULT_THRESHOLD;


    public LoadMoreListView(Context context) {
        super(context);
        initFooter();
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFooter();
    }

    public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFooter();
    }

    // ------------------------------------------------------------------------------------------

    /*  INIT
     ------------------------------------------------------------------------------------------*/

    @SuppressLint("NewApi")
    private void initFooter() {
        this.loading = false;
        progressBar = new ProgressBar(getContext(), null,
                android.R.attr.progressBarStyle);
        Resources res = getContext().getResources();
        // The Theme overload of getDrawable exists from API 21; earlier versions fall back to the
        // overload without a theme.
        if (Build.VERSION.SDK_INT >= 21) {
            progressBar.setIndeterminateDrawable(res.getDrawable(
                    R.drawable.progress_waiting, getContext().getTheme()));
        } else {
            progressBar.setIndeterminateDrawable(res.getDrawable(R.drawable.progress_waiting));
        }

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        progressBar.setLayoutParams(layoutParams);
        // Raw pixel padding; it is not scaled by screen density.
        progressBar.setPadding(6, 6, 6, 6);
        progressBar.setVisibility(View.GONE);

        LinearLayout layout = new LinearLayout(getContext());
        AbsListView.LayoutParams listParams = new AbsListView.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        layout.setLayoutParams(listParams);
        layout.addView(progressBar);
        // The footer row is added once at construction and never removed; only the spinner's
        // visibility changes.
        addFooterView(layout);
        // Set through super so the list's own check is in place; any later setOnScrollListener
        // from outside replaces it and load-more stops working.
        super.setOnScrollListener(new EndlessScrollListener());
    }

    // ------------------------------------------------------------------------------------------

    /*  GETTERS & SETTERS
     ------------------------------------------------------------------------------------------*/

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    public void setThreshold(int threshold) {
        // Compared against totalItemCount; a smaller value lets shorter lists ask for more.
        this.threshold = threshold;
    }

    public void resetLoading() {
        this.loading = false;
        // Clears the flag and hides the spinner together, so the next scroll to the bottom can
        // request again.
        progressBar.setVisibility(GONE);
    }

    // ------------------------------------------------------------------------------------------

    private class EndlessScrollListener implements OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // Example with threshold 20: total 40, first visible 31 and 9 visible gives 40 >= 40,
            // so loadMore is true; with first visible 25 the sum is 34 and it is false. A 12-row
            // list fails the threshold part and never asks.
            boolean loadMore =
                    threshold <= totalItemCount
                            && firstVisibleItem + visibleItemCount >= totalItemCount;

            if (!loading && loadMore && loadMoreListener != null) {
                // A false answer leaves loading unset and the spinner hidden, so the listener is
                // asked again on the next scroll event at the bottom.
                if (loadMoreListener.shouldLoadMore()) {
                    loading = true;
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
