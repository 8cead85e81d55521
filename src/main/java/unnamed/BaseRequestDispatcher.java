/*
 * Routes BlackBoxFrame messages to the activity's current fragment through onXcEvent, and drops
 * them when no fragment is shown. Logout frames, forwarded events and notifyListener calls go
 * straight to that fragment. dispatchEvent sends only frames whose type ordinal is 9 there and
 * passes every other type to the superclass handling.
 */
package unnamed;

import com.peltafen.sdriver.main.MainActivity;

public class BaseRequestDispatcher extends BlackBoxConnection {
	protected long lastTimestamp;

	public BaseRequestDispatcher(MainActivity activity) {
		super(activity);
	}

	@Override
	public void handleLogout(BlackBoxFrame message) {
		if (this.activity.getCurrentFragment() != null) {
			this.activity.getCurrentFragment().onXcEvent(message);
		}
	}

	@Override
	public void forwardEvent(BlackBoxFrame message) {
		if (this.activity.getCurrentFragment() != null) {
			this.activity.getCurrentFragment().onXcEvent(message);
		}
	}

	@Override
	public void dispatchEvent(BlackBoxFrame message) {
		if (message.type.ordinal() != 9) {
			super.dispatchEvent(message);
		} else if (this.activity.getCurrentFragment() != null) {
			this.activity.getCurrentFragment().onXcEvent(message);
		}
	}

	public void notifyListener(BlackBoxFrame message) {
		if (this.activity.getCurrentFragment() != null) {
			this.activity.getCurrentFragment().onXcEvent(message);
		}
	}
}
