/*
 * Click listener that opens the device location settings from the given MainActivity whenever its
 * view is tapped.
 */
package com.peltafen.sdriver.main;

import android.view.View;

import unnamed.UiUtils;

public final class MainActivityClickListener implements View.OnClickListener {
	private final MainActivity activity;

	@Override
	public final void onClick(View view) {
		UiUtils.openLocationSettings(activity);
	}

	public MainActivityClickListener(MainActivity activity) {
		this.activity = activity;
	}
}
