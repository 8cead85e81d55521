package unnamed;

import android.view.View;

/**
 * Forwards clicks to the owner's controller.
 */
class ForwardingClickListener implements android.view.View.OnClickListener {
	
	/**
	 * Each click calls the owner's controller handleClick with no arguments.
	 */
	final ParentScreen owner;
	
	ForwardingClickListener(ParentScreen arg) {
		super();
		owner = arg;
	}
	
	@Override
	public void onClick(View v) {
		owner.outer.controller.handleClick();
	}
}
