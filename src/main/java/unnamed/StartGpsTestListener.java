/*
 * On click, shows a progress dialog in the owner's activity and starts a LoadFileTask of type XUNG
 * for one fixed file name.
 */
package unnamed;

import android.view.View;

class StartGpsTestListener implements View.OnClickListener
{
	final LogFileFragment owner;

	StartGpsTestListener(LogFileFragment owner)
	{
		this.owner = owner;
	}

	@Override
	public void onClick(View v)
	{
		DialogHelper.showProgress(owner.activity, null);
		owner.new LoadFileTask(LogFileFragment.LogType.XUNG).execute("Test_GPS_MB_64K_4540m.txt");
	}
}
