/*
 * Wraps an expandable load-more list with a progress indicator, an alert text, a lock overlay and
 * a pull-to-refresh container, all inflated from one layout by either constructor. Callers move
 * between states with showProgress, showAlert and the two adapter methods; the alert and adapter
 * paths hide the progress indicator and each other's view. showAlert also ends a running refresh,
 * and resetLoadMore clears the list's loading flag so the next scroll to the end can ask for more.
 */
package com.peltafen.widget.loadmore;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseExpandableListAdapter;
import android.widget.RelativeLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.peltafen.base.base.ConsumeTouchListener;
import com.peltafen.base.base.KeyboardHideTouchListener;
import com.peltafen.widget.ExtendedTextView;

import unnamed.R;

public class ExpandedTabView extends RelativeLayout {
	public LoadMoreExpandedListView listView;
	public ExtendedTextView alertText;
	public View progressBar;
	public View lockView;
	public SwipeRefreshLayout swipeRefresh;

	@SuppressLint("ClickableViewAccessibility")
	private void initViews(Context context) {
		// Both constructors call this, so the public view fields are set before any other method
		// runs.
		inflate(context, R.layout.tab_content_view_expanded, this);
		listView = (LoadMoreExpandedListView) findViewById(R.id.tab_listview);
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

	public void showProgress() {
		progressBar.setVisibility(View.VISIBLE);
		// The list keeps its current visibility here.
		alertText.setVisibility(View.GONE);
	}


	public ExpandedTabView(Context context) {
		super(context);
		initViews(context);
	}

	public ExpandedTabView(Context context, AttributeSet attrs) {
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

	public <T> void showAlert(T value) {
		progressBar.setVisibility(View.GONE);
		alertText.setVisibility(View.VISIBLE);
		// A null value keeps the previous alert text, so only the visibility changes.
		if(value != null) alertText.setValue(value);
		listView.setVisibility(View.GONE);
		// Ending the refresh here means an empty result also stops the pull-to-refresh spinner.
		stopRefreshing();
	}

	public void setAdapter(BaseExpandableListAdapter adapter) {
		// An adapter without groups is never attached; the list is hidden and the no-result alert
		// is shown instead.
		if (adapter.getGroupCount() > 0) {
			// The lock overlay is hidden only on this path; the empty path leaves it as it was.
			progressBar.setVisibility(View.GONE);
			alertText.setVisibility(View.GONE);
			lockView.setVisibility(View.GONE);

			listView.setAdapter(adapter);
			listView.setVisibility(View.VISIBLE);
		} else {
			showAlert(R.string.no_search_result);
		}
	}

	/**
	 * Only re-shows the list and notifies the given adapter without attaching it, so the change
	 * reaches the screen only when that adapter is already the one set on the list.
	 */
	public void setExpandableAdapter(BaseExpandableListAdapter adapter){
		progressBar.setVisibility(View.GONE);
		alertText.setVisibility(View.GONE);
		lockView.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		adapter.notifyDataSetChanged();
	}
}
