/*
 * On a click, shows a progress dialog and loads a fixed test log file of type MB_BB in the
 * fragment.
 */
package unnamed;

import android.view.View;

class PhoneBoxGpsTestClickListener implements View.OnClickListener {

  final LogFileFragment screen;

  PhoneBoxGpsTestClickListener(LogFileFragment screen) {
    this.screen = screen;
  }

  @Override
  public void onClick(View v) {
    DialogHelper.showProgress(screen.activity, null);
    screen.new LoadFileTask(LogFileFragment.LogType.MB_BB)
        .execute("Test_GPS_MB_64K_4540m_merge.txt");
  }
}
