package unnamed;

import android.view.View;

/**
 * Forwards clicks to the owner's controller.
 */
class ForwardingClickListener implements android.view.View.OnClickListener {
	
	/**
	 * Each click opens the TTS settings through the owner's controller dialog.
	 */
	final ParentScreen owner;
	
	ForwardingClickListener(ParentScreen arg) {
		super();
		owner = arg;
	}
	
	@Override
	public void onClick(View v) {
		owner.outer.controller.openTtsSettings();
	}
}
