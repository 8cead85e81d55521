/*
 * Handles a tap on a list row by taking that row's ArrayList item and opening a statistics dialog
 * through the owning task's fragment's main activity.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

import unnamed.LogFileLoadFragment.LogFileLoadTask;

class ItemClickListener implements AdapterView.OnItemClickListener {
    final LogFileLoadTask owner;

    ItemClickListener(LogFileLoadTask task) {
        this.owner = task;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter behind this list must hold ArrayList items, or this raw cast throws
        // ClassCastException.
        ArrayList logFile = (ArrayList) parent.getItemAtPosition(position);
        this.owner.fragment.mainActivity.showDialog(StatisticTrackingFragment.newInstance(logFile));
    }
}
