package unnamed;

import android.view.View;

class BoxGpsPulseTestClickListener implements View.OnClickListener {
    final LogFileFragment owner;

    BoxGpsPulseTestClickListener(LogFileFragment logFileFragment) {
        this.owner = logFileFragment;
    }

    @Override
    public void onClick(View view) {
        // Loading is shown before the task starts. The inner task class needs the fragment
        // instance to be created.
        DialogHelper.showProgress(this.owner.activity, null);
        this.owner.new LoadFileTask(LogFileFragment.LogType.XUNG_BB).execute(new String[]{"Test_GPS_MB_64K_4540m_merge.txt"});
    }
}
