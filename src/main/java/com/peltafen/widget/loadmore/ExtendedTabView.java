/*
 * Flat-list version of the same tab content: a load-more list, progress indicator, alert text,
 * lock overlay and pull-to-refresh container inflated from one layout. It also keeps
 * currentAdapter, the last adapter handed to applyAdapter, showAdapter or setAdapterAndRefresh, so
 * refreshAdapter can notify it later without the caller passing it again. applyAdapter shows the
 * no-result alert for an empty adapter, while showAdapter attaches any adapter, empty or not.
 */
package com.peltafen.widget.loadmore;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.peltafen.base.base.ConsumeTouchListener;
import com.peltafen.base.base.KeyboardHideTouchListener;
import com.peltafen.widget.ExtendedTextView;

import unnamed.R;

public class ExtendedTabView extends RelativeLayout {

	public LoadMoreListView listView;
	public ExtendedTextView alertText;
	public View progressBar;
	public View lockView;
	public SwipeRefreshLayout swipeRefresh;
	/**
	 * Stays null until applyAdapter with a non-empty adapter, showAdapter or setAdapterAndRefresh
	 * runs; refreshAdapter skips the notify while it is null.
	 */
	public BaseAdapter currentAdapter;

	@SuppressLint("ClickableViewAccessibility")
	private void initViews(Context context) {
		inflate(context, R.layout.tab_content_view, this);
		listView = (LoadMoreListView) findViewById(R.id.tab_listview);
		listView.setOnTouchListener(new KeyboardHideTouchListener(context));

		alertText = (ExtendedTextView) findViewById(R.id.tab_alert);
		progressBar = findViewById(R.id.tab_progressbar);
		lockView = findViewById(R.id.tab_lock);
		// While visible, the lock overlay takes its own touches through ConsumeTouchListener.
		lockView.setOnTouchListener(new ConsumeTouchListener());
		swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
	}

	public void resetLoadMore(){
		if(listView != null) listView.resetLoading();
	}

	public void applyAdapter(BaseAdapter adapter) {
		// An empty adapter leaves both currentAdapter and the list's adapter unchanged and swaps
		// the list for the alert.
		if (adapter.getCount() > 0) {
			progressBar.setVisibility(View.GONE);
			alertText.setVisibility(View.GONE);
			lockView.setVisibility(View.GONE);

			currentAdapter = adapter;
			listView.setAdapter(adapter);
			listView.setVisibility(View.VISIBLE);
		} else {
			showAlert(R.string.no_search_result);
		}
	}

	/**
	 * Stores the adapter without attaching it to the list, so the notify in refreshAdapter shows
	 * on screen only if the list already uses this adapter.
	 */
	public void setAdapterAndRefresh(BaseAdapter adapter) {
		currentAdapter = adapter;
		refreshAdapter();
	}

	public void showProgress() {
		// Only shows the indicator; alert and list keep their state, unlike
		// ExpandedTabView.showProgress, which also hides the alert.
		progressBar.setVisibility(View.VISIBLE);
	}


	public ExtendedTabView(Context context) {
		super(context);
		initViews(context);
	}

	public ExtendedTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public <T> void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
		swipeRefresh.setOnRefreshListener(listener);
	}

	public void setLockVisible(boolean visible) {
		if (visible) {
			lockView.setVisibility(View.VISIBLE);
		} else {
			lockView.setVisibility(View.GONE);
		}
	}

	public void stopRefreshing() {
		if (swipeRefresh != null) swipeRefresh.setRefreshing(false);
	}

	public void setRefreshEnabled(boolean refreshEnabled) {
		swipeRefresh.setEnabled(refreshEnabled);
	}

	public <T> void showAlert(T value) {
		progressBar.setVisibility(View.GONE);
		alertText.setVisibility(View.VISIBLE);
		// A null value keeps the previous alert text.
		if(value != null) alertText.setValue(value);
		listView.setVisibility(View.GONE);
		stopRefreshing();
	}

	/**
	 * Unlike applyAdapter there is no empty check, so an empty adapter still shows the list.
	 */
	public void showAdapter(BaseAdapter adapter) {
		progressBar.setVisibility(View.GONE);
		alertText.setVisibility(View.GONE);
		lockView.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);

		currentAdapter = adapter;
		listView.setAdapter(adapter);
	}

	public void refreshAdapter() {
		progressBar.setVisibility(View.GONE);
		alertText.setVisibility(View.GONE);
		lockView.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);

		// With no stored adapter only the visibility changes.
		if (currentAdapter != null) currentAdapter.notifyDataSetChanged();
	}
}
