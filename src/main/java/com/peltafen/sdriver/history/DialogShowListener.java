/*
 * Runs when the trip-type alert appears. If large text was requested and the screen is large, it
 * sets both dialog buttons to the given size. It then wraps the list's adapter in a
 * TextScaleListAdapter so the rows are restyled as they are drawn.
 */
package com.peltafen.sdriver.history;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListAdapter;
import android.widget.ListView;

class DialogShowListener implements DialogInterface.OnShowListener {
    final HistoryFilterDialog owner;
    final boolean largeText;
    final float textSize;

    DialogShowListener(HistoryFilterDialog owner, boolean largeText, float textSize) {
        this.owner = owner;
        this.largeText = largeText;
        this.textSize = textSize;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        if (largeText) {
            if (owner.activity.isLargeScreen()) {
                AlertDialog realDialog = (AlertDialog) dialog;
                realDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextSize(textSize);
                realDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(textSize);
            }
        }

        ListView listView = ((AlertDialog) dialog).getListView();
        ListAdapter originalAdapter = listView.getAdapter();
        // The original adapter still supplies all data; the wrapper only changes how each row view
        // looks.
        TextScaleListAdapter adapter = new TextScaleListAdapter(this, originalAdapter);
        listView.setAdapter(adapter);
    }
}
