/*
 * Turns a click into a deferred call of the adapter's onItemBound with two arguments captured at
 * construction.
 */
package com.peltafen.widget;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

class LoadMoreClickListener implements View.OnClickListener {
    final LoadMoreRecyclerView.LoadMoreAdapter callback;
    final Object firstArg, secondArg;

    LoadMoreClickListener(LoadMoreRecyclerView.LoadMoreAdapter callback, Object firstArg, Object secondArg) {
        this.callback = callback;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
    }

    @Override
    public void onClick(View view) {
        // The cast runs on each click, so a firstArg that is not a ViewHolder throws
        // ClassCastException here.
        callback.onItemBound((RecyclerView.ViewHolder) firstArg, secondArg);
    }
}
