/*
 * Listener base class with empty start and repeat callbacks, so subclasses only need to implement
 * onAnimationEnd.
 */
package com.peltafen.animation;

import android.view.animation.Animation;

public abstract class OnAnimationEnd implements Animation.AnimationListener {

	public void onAnimationRepeat(Animation animation) {
		
	}

	public void onAnimationStart(Animation animation) {
		
	}

}
