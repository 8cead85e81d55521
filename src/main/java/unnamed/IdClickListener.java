/*
 * Click handler that passes the clicked view's id to the owning fragment's onSelectionChanged.
 */
package unnamed;

import android.view.View;

class IdClickListener implements View.OnClickListener {
	final LogFileLoadFragment owner;

	IdClickListener(LogFileLoadFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		this.owner.onSelectionChanged(v.getId());
	}
}
