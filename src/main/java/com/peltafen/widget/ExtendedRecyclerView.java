/*
 * Wraps a list in a container that switches between progress, error and list states over one
 * inflated layout, with a lock overlay and pull-to-refresh around the list. Both constructors call
 * initViews, which looks up every child view the other methods touch, so it must run before any of
 * them. Callers move between states with showProgress, showError or showAlert, and showList or
 * showListWithListener, and end loading with stopRefreshing.
 */
package com.peltafen.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.peltafen.base.base.ConsumeTouchListener;

import unnamed.R;

public class ExtendedRecyclerView extends RelativeLayout {
    public LoadMoreRecyclerView recyclerView;
    public ErrorView errorView;
    public View progressBar;
    public View lockView;
    public SwipeRefreshLayout swipeRefresh;

    public ExtendedRecyclerView(Context context) {
        super(context);
        initViews(context);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews(Context context) {
        inflate(context, R.layout.widget_extended_recyclerview, this);

        recyclerView = findViewById(R.id.tab_listview);
        errorView = findViewById(R.id.tab_alert);
        progressBar = findViewById(R.id.tab_progressbar);
        lockView = findViewById(R.id.tab_lock);
        // Gives the lock overlay a ConsumeTouchListener; the ClickableViewAccessibility
        // suppression on initViews covers setting this touch listener.
        lockView.setOnTouchListener(new ConsumeTouchListener());
        swipeRefresh = findViewById(R.id.swipe_refresh_layout);
    }

    /**
     * Hides progress and the list and shows the error view; a null message leaves the error view's
     * current content as it is. The lock overlay's visibility is not changed here.
     */
    public <T> void showError(T message) {
        progressBar.setVisibility(GONE);
        errorView.setVisibility(VISIBLE);
        if (message != null) {
            errorView.showErrorMessage(message);
        }
        recyclerView.setVisibility(GONE);
    }

    /**
     * Only turns the progress indicator on; the list and error views keep whatever visibility they
     * had.
     */
    public void showProgress() {
        progressBar.setVisibility(VISIBLE);
    }

    public ExtendedRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public void setRefreshEnabled(boolean enabled) {
        swipeRefresh.setEnabled(enabled);
    }

    public void showList() {
        progressBar.setVisibility(GONE);
        errorView.setVisibility(GONE);
        lockView.setVisibility(GONE);
        recyclerView.setVisibility(VISIBLE);
        recyclerView.refresh();
    }

    public <T> void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        swipeRefresh.setOnRefreshListener(listener);
    }

    public void setLockVisible(boolean isShow) {
        if (isShow) {
            lockView.setVisibility(VISIBLE);
        } else {
            lockView.setVisibility(GONE);
        }
    }

    /**
     * Same state switch as showError, but the message goes through the error view's showOopsError
     * instead of showErrorMessage.
     */
    public <T> void showAlert(T message) {
        progressBar.setVisibility(GONE);
        errorView.setVisibility(VISIBLE);
        if (message != null) {
            errorView.showOopsError(message);
        }
        recyclerView.setVisibility(GONE);
    }

    /**
     * Unlike showList, binds the given adapter to the list instead of calling refresh on it.
     */
    public void showListWithListener(LoadMoreRecyclerView.LoadMoreAdapter adapter) {
        progressBar.setVisibility(GONE);
        errorView.setVisibility(GONE);
        lockView.setVisibility(GONE);
        recyclerView.bindAdapter(adapter);
        recyclerView.setVisibility(VISIBLE);
    }

    public void setLoadMoreListener(LoadMoreRecyclerView.OnLoadMoreListener listener) {
        recyclerView.setOnLoadMoreListener(listener);
    }

    /**
     * Ends the list's load-more state and the swipe indicator together, so either kind of load can
     * be finished through this one call.
     */
    public void stopRefreshing() {
        recyclerView.finishLoading();
        swipeRefresh.setRefreshing(false);
    }
}
