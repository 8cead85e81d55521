/*
 * Shows a progress dialog on the fragment's activity, then loads a fixed GPS test log file as
 * XUNG_MB data with the fragment's LoadFileTask.
 */
package unnamed;

import android.view.View;

class PulsePhoneGpsTestClickListener implements View.OnClickListener {
    final LogFileFragment owner;

    PulsePhoneGpsTestClickListener(LogFileFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onClick(View v) {
        DialogHelper.showProgress(owner.activity, null);
        owner.new LoadFileTask(LogFileFragment.LogType.XUNG_MB).execute(new String[]{"Test_GPS_MB_64K_4540m_merge.txt"});
    }
}
