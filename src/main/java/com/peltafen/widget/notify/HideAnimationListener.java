/*
 * Once the slide-down animation ends, sets the whole panel to GONE; until then it stays visible,
 * so isShowing still returns true.
 */
package com.peltafen.widget.notify;

import android.view.View;
import android.view.animation.Animation;

import com.peltafen.animation.OnAnimationEnd;

class HideAnimationListener extends OnAnimationEnd {
	final NotifyCommandLayout layout;

	HideAnimationListener(NotifyCommandLayout layout) {
		this.layout = layout;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		layout.setVisibility(View.GONE);
	}
}
