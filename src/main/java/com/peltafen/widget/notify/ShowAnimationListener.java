/*
 * Animation-end callback for slideIn that sets the panel VISIBLE once the slide-up finishes;
 * slideIn has already set it before starting.
 */
package com.peltafen.widget.notify;

import android.view.View;
import android.view.animation.Animation;

import com.peltafen.animation.OnAnimationEnd;

class ShowAnimationListener extends OnAnimationEnd {
	final NotifyCommandLayout layout;

	ShowAnimationListener(NotifyCommandLayout layout) {
		this.layout = layout;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		layout.setVisibility(View.VISIBLE);
	}
}
