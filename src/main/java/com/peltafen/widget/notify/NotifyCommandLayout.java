/*
 * Slide-up notification panel with a header, a top bar and a bottom area holding a list of
 * NotifyItem rows. Adding an item, or setting items with the show flag, slides the panel in;
 * clearing items or clicking the header or top bar slides it out. The adapter is created on first
 * use unless one comes through setAdapter, and the view's own visibility is the state that
 * slideIn, slideOut and toggle read.
 */
package com.peltafen.widget.notify;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.peltafen.animation.GeneralAnimationUtils;
import com.peltafen.base.base.BaseActivity;

import java.util.List;

import unnamed.R;
import unnamed.UiUtils;

public class NotifyCommandLayout extends RelativeLayout implements AdapterView.OnItemClickListener {
	private BaseActivity activity;

	private View bottomLayout;
	private RelativeLayout rootLayout;
	private ListView listView;

	private NotifyAdapter adapter;

	public AdapterView.OnItemClickListener itemClickListener;

	public NotifyCommandLayout(Context context) {
		super(context);
		initViews();
	}

	public NotifyCommandLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public NotifyCommandLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews();
	}

	private void initViews() {
		// The cast needs the context to resolve to a BaseActivity; the activity is used by the
		// adapter and the animations.
		activity = (BaseActivity) UiUtils.getActivity(getContext());
		// Inflating with this view as root attaches the layout's content and returns this view
		// itself.
		rootLayout = (RelativeLayout) inflate(getContext(), R.layout.notify_command_layout, this);

		bottomLayout = rootLayout.findViewById(R.id.NotifyCommandLayout_layout_bottom);
		rootLayout.findViewById(R.id.layout_notify_command_top)
				.setOnClickListener(new TopBarClickListener(this));
		rootLayout.findViewById(R.id.NotifyCommandLayout_layout_header)
				.setOnClickListener(new HeaderClickListener(this));

		listView = (ListView) findViewById(R.id.NotifyCommandLayout_listview);
		listView.setOnItemClickListener(this);
	}

	private void ensureAdapter() {
		if (adapter == null) {
			// Created lazily, so an adapter passed to setAdapter beforehand is kept instead.
			adapter = new NotifyAdapter(activity);
			listView.setAdapter(adapter);
		}
	}

	public void setAdapter(NotifyAdapter adapter) {
		this.adapter = adapter;
		this.listView.setAdapter(adapter);
	}

	public int getItemCount() {
		return adapter == null ? 0 : adapter.getCount();
	}

	public void slideOut() {
		// While the hide animation runs the view is still visible, so a second call in that time
		// starts another animation.
		if (getVisibility() == View.GONE) return;

		// Visibility becomes GONE only in HideAnimationListener, after the animation ends.
		GeneralAnimationUtils.moveViewToDown(activity, bottomLayout, new HideAnimationListener(this));
	}

	public NotifyAdapter getAdapter() {
		return adapter;
	}

	public boolean isEmpty() {
		return adapter == null || adapter.isEmpty();
	}

	public boolean isShowing() {
		return getVisibility() == View.VISIBLE;
	}

	public void slideIn() {
		if (getVisibility() == View.VISIBLE) return;

		// Made visible before the animation so the bottom area is on screen while it moves up.
		setVisibility(View.VISIBLE);
		bottomLayout.setVisibility(VISIBLE);
		GeneralAnimationUtils.moveViewToTop(activity, bottomLayout, new ShowAnimationListener(this));
	}

	public void toggle() {
		// Only VISIBLE and GONE are handled; INVISIBLE does nothing.
		if (getVisibility() == View.VISIBLE) {
			slideOut();
		} else if (getVisibility() == View.GONE) {
			slideIn();
		}
	}

	public void setItems(List<NotifyItem> items) {
		ensureAdapter();
		adapter.replaceItems(items);
	}

	public void setItems(List<NotifyItem> items, boolean isNeedShow) {
		ensureAdapter();
		adapter.replaceItems(items);
		if (isNeedShow) slideIn();
	}

	public int addItem(NotifyItem item) {
		ensureAdapter();
		int count = adapter.addItemFirst(item);
		// Each added item slides the panel in; slideIn returns at once if it is already visible.
		slideIn();
		return count;
	}

	public void clearItems() {
		if (adapter != null) adapter.clearItems();
		slideOut();
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		this.itemClickListener = listener;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		NotifyItem item = (NotifyItem) parent.getItemAtPosition(position);
		if (item.clickListener != null) item.clickListener.onClick(view);
		// The item's own action runs first, then the item is marked read, then the outside
		// listener is told; read is set even when the item has no action.
		item.read = true;
		if (itemClickListener != null) itemClickListener.onItemClick(parent, view, position, id);
	}
}
