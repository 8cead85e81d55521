/*
 * Wraps the type picker's list adapter and passes every call through unchanged, except getView.
 * getView upper-cases each row and, on large screens, sets its text size from the owning
 * DialogShowListener.
 */
package com.peltafen.sdriver.history;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

class TextScaleListAdapter implements ListAdapter {
    final DialogShowListener owner;
    final ListAdapter delegate;

    TextScaleListAdapter(DialogShowListener owner, ListAdapter listAdapter) {
        this.owner = owner;
        this.delegate = listAdapter;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return delegate.areAllItemsEnabled();
    }

    @Override
    public int getCount() {
        return delegate.getCount();
    }

    @Override
    public Object getItem(int position) {
        return delegate.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return delegate.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        return delegate.getItemViewType(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View convertedView = delegate.getView(position, convertView, parent);
        // Casts each row to TextView, so rows from a layout with another root view would throw
        // ClassCastException.
        TextView textView = (TextView) convertedView;
        textView.setAllCaps(true);
        // Only the screen size is checked here, not the largeText flag that governs the buttons.
        if (owner.owner.activity.isLargeScreen()) {
            textView.setTextSize(owner.textSize);
        }
        return convertedView;
    }

    @Override
    public int getViewTypeCount() {
        return delegate.getViewTypeCount();
    }

    @Override
    public boolean hasStableIds() {
        return delegate.hasStableIds();
    }

    @Override
    public boolean isEmpty() {
        return delegate.isEmpty();
    }

    @Override
    public boolean isEnabled(int position) {
        return delegate.isEnabled(position);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // Observers go to the wrapped adapter, so data changes still refresh the list.
        delegate.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        delegate.unregisterDataSetObserver(observer);
    }
}
