/*
 * Does nothing on click. Because checks already changed selectedTypes live, cancelling keeps those
 * edits while typeText stays as it was.
 */
package com.peltafen.sdriver.history;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {
    final HistoryFilterDialog owner;

    NoOpClickListener(HistoryFilterDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Does nothing
    }
}
