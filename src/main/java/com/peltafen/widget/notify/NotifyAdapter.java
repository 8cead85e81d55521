/*
 * List adapter for notification rows, backed by a list created on the first add or replace. New
 * entries go to the front, so the latest addition shows at the top, and each mutator calls
 * notifyDataSetChanged so the attached list redraws. getView inflates a row once, caches its three
 * text views in a ViewHolder tag and reuses them for recycled rows.
 */
package com.peltafen.widget.notify;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.peltafen.base.base.BaseActivity;
import com.peltafen.widget.ExtendedTextView;

import java.util.ArrayList;
import java.util.List;

import unnamed.R;
import unnamed.AppUtils;

public class NotifyAdapter extends BaseAdapter {
	/**
	 * Null until the first add or replace; getCount reports 0 then, and removeItem and clearItems
	 * return early.
	 */
	private List<NotifyItem> items;

	private BaseActivity context;

	public NotifyAdapter(BaseActivity context) {
		this.context = context;
	}

	public int addItemFirst(NotifyItem item) {
		if (items == null) items = new ArrayList<>();

		items.add(0, item);
		notifyDataSetChanged();
		// Returns the new size, e.g. adding one item to three gives 4.
		return items.size();
	}

	public int addItemsFirst(List<NotifyItem> newItems) {
		if (items == null) items = new ArrayList<>();

		// The batch keeps its own order and goes before existing items: [a, b] added to [c] gives
		// [a, b, c].
		items.addAll(0, newItems);
		notifyDataSetChanged();
		return items.size();
	}

	public void replaceItems(List<NotifyItem> newItems) {
		// A null list is ignored and keeps the current items; an empty list clears them.
		if (newItems == null) return;

		if (items == null) {
			items = new ArrayList<>();
		} else {
			items.clear();
		}
		items.addAll(newItems);
		notifyDataSetChanged();
	}

	public int removeItem(NotifyItem item) {
		if (items == null) return 0;

		// NotifyItem does not override equals, so only the same instance is removed.
		items.remove(item);
		notifyDataSetChanged();
		return items.size();
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public NotifyItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position doubles as id, so an item's id shifts whenever an item is inserted at the
		// front.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		NotifyItem item = getItem(position);
		View rowView;

		if (convertView == null) {
			rowView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.notify_item, parent, false);

			holder = new ViewHolder();
			holder.titleView = (ExtendedTextView) rowView.findViewById(R.id.notify_title);
			holder.timeView = (ExtendedTextView) rowView.findViewById(R.id.notify_time);
			holder.detailView = (ExtendedTextView) rowView.findViewById(R.id.notify_detail);
			rowView.setTag(holder);
		} else {
			rowView = convertView;
			holder = (ViewHolder) convertView.getTag();
		}

		// The text is parsed as HTML and reduced to plain characters before display.
		holder.titleView.setText(Html.fromHtml(item.text).toString());
		holder.timeView.setText(AppUtils.formatDateTimeSlash(item.sortTime));
		holder.timeView.setSingleLine();
		// The detail view shows only on rows that carry a click action.
		if (item.clickListener != null) {
			holder.detailView.setVisibility(View.VISIBLE);
		} else {
			holder.detailView.setVisibility(View.GONE);
		}
		return rowView;
	}

	public void clearItems() {
		if (items == null) return;
		items.clear();
		notifyDataSetChanged();
	}

	class ViewHolder {
		public ExtendedTextView titleView;
		public ExtendedTextView timeView;
		public ExtendedTextView detailView;
	}
}
