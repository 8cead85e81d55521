/*
 * Click handler that shows a progress dialog on the fragment's activity and then runs the
 * fragment's LoadFileTask for the GPS_BB log type on one fixed file name.
 */
package unnamed;

import android.view.View;

class BoxGpsTestClickListener implements View.OnClickListener {
    final LogFileFragment logFileFragment;

    BoxGpsTestClickListener(LogFileFragment logFileFragment) {
        this.logFileFragment = logFileFragment;
    }

    @Override
    public void onClick(View v) {
        DialogHelper.showProgress(logFileFragment.activity, null);
        logFileFragment.new LoadFileTask(LogFileFragment.LogType.GPS_BB)
                .execute(
                        "Test_GPS_MB_64K_4540m.txt"
                );
    }
}
