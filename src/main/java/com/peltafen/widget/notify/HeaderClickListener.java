/*
 * Click handler for the notification panel's header that slides the panel out through
 * NotifyCommandLayout.slideOut.
 */
package com.peltafen.widget.notify;

import android.view.View;

class HeaderClickListener implements View.OnClickListener {
	final NotifyCommandLayout layout;

	HeaderClickListener(NotifyCommandLayout layout) {
		this.layout = layout;
	}

	@Override
	public void onClick(View v) {
		layout.slideOut();
	}
}
