/*
 * Calls cancel(true) on the given LogFileLoadFragment's loadTask when the view is clicked.
 */
package unnamed;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
    final LogFileLoadFragment task;

    CancelClickListener(LogFileLoadFragment task) {
        this.task = task;
    }

    @Override
    public void onClick(View v) {
        this.task.loadTask.cancel(true);
    }
}
