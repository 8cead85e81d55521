/*
 * Hands frames whose type ordinal is 4 to a FloatInputHandler made on first use, whose callback
 * navigates back; other frames are ignored. The lazy creation runs under onMessage's lock.
 */
package unnamed;

import com.peltafen.sdriver.main.MainActivity;

public class TripEventHandler extends BusEventHandler {
	private FloatInputHandler notifier;

	public TripEventHandler(MainActivity activity) {
		super(activity);
	}

	private void forwardToNotifier(BlackBoxFrame message) {
		if (this.notifier == null) {
			this.notifier = new FloatInputHandler(value -> {
				activity.getPresenter().navigateBack(true);
				return true;
			});
		}
		this.notifier.handle(message);
	}

	@Override
	public synchronized void onMessage(BlackBoxFrame message) {
		if (message.type.ordinal() == 4) {
			forwardToNotifier(message);
		}
	}
}
