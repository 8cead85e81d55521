/*
 * Handles a click by showing a progress dialog on the fragment's activity and starting a GPS_MB
 * LoadFileTask on a fixed test log file.
 */
package unnamed;

import android.view.View;

class GpsTestClickListener
	implements android.view.View.OnClickListener
{

	final LogFileFragment fragment;
	
	GpsTestClickListener(LogFileFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view)
	{
		DialogHelper.showProgress(fragment.activity, null);
		// Reads the bundled GPS test log file
		fragment.new LoadFileTask(LogFileFragment.LogType.GPS_MB).execute("Test_GPS_MB_64K_4540m.txt");
	}
}
