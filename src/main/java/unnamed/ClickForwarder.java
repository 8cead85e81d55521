/*
 * Click listener that asks its owning fragment to load the log file on every click.
 */
package unnamed;

import android.view.View;

/** Forwards clicks to the host fragment. */
class ClickForwarder implements View.OnClickListener
{
    final LogFileLoadFragment owner;

    ClickForwarder(LogFileLoadFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(View v)
    {
        owner.loadLogFile();
    }
}
