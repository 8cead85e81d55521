/*
 * Click handler for the panel's top bar; like the header's, it slides the notification panel out.
 */
package com.peltafen.widget.notify;

import android.view.View;

class TopBarClickListener implements View.OnClickListener {
	final NotifyCommandLayout layout;

	TopBarClickListener(NotifyCommandLayout layout) {
		this.layout = layout;
	}

	@Override
	public void onClick(View view) {
		layout.slideOut();
	}
}
