/*
 * One shared controller for the guest-book button. A click sends a GuestBookMessage from the last
 * known location, stores now plus delayMillis in shared preferences and disables the button.
 * updateState compares that stored time with the clock, and a Handler re-enables the button once
 * it passes, so the lockout survives rebinding. An ack that matches the pending request clears it.
 */
package unnamed;

import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.peltafen.parcelable.Address;
import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.widget.IconTextButton;
import com.google.android.gms.maps.model.LatLng;

import java.util.UUID;

public class GuestBookButton implements ServerMessageListener, View.OnClickListener {
	public MainActivity activity;
	private IconTextButton button;
	private GuestBookMessage guestBookRequest;
	private Handler handler;
	/**
	 * Lockout length in milliseconds, read once from an integer resource of the first activity
	 * passed to getInstance, which must therefore be non-null.
	 */
	private final int delayMillis;
	/**
	 * Later getInstance calls replace the held activity with their non-null activity argument.
	 */
	public static GuestBookButton instance;

	private final static String GUEST_BOOK_KEY = "KEY_SHARE_CONFIG_GUEST_BOOK";

	public static GuestBookButton getInstance(final MainActivity activity) {
		if (instance == null) {
			synchronized (GuestBookButton.class) {
				if (instance == null) {
					instance = new GuestBookButton(activity);
				}
			}
		}
		if (activity != null) {
			instance.activity = activity;
		}
		return instance;
	}

	private GuestBookButton(MainActivity activity) {
		this.activity = activity;
		delayMillis = activity.getIntegerRes(R.integer.NOTICE_HAS_CUSTOMER_DELAY_TIMER_FOR_CLICK);
	}

	/**
	 * With no stored time the default is now, so updateState sees a remaining time of 0 or a few
	 * ms below 0.
	 */
	private long getSavedTime() {
		SharedPreferences sp = AppPreferences.getPreferences();
		return sp.getLong(GUEST_BOOK_KEY, System.currentTimeMillis());
	}

	private void layoutButton() {
		LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		imageParams.setMargins(0, 0, 0, 0);

		if (button != null && button.getIcon() != null)
			button.getIcon().setLayoutParams(imageParams);
	}

	private void updateState() {
		// For example, delay 30000 and a click at T store T+30000, so a rebind at T+10000 gets
		// 20000, disables the button and re-enables it 20000 ms later. Below 0 or above the delay
		// means enabled.
		long savedTime = getSavedTime() - System.currentTimeMillis();

		if (savedTime >= 0L && savedTime <= delayMillis) {
			button.setDisabledItem(R.drawable.gray_dark);
			if (handler == null) {
				handler = new Handler();
			}
			// Drops any earlier pending re-enable, so only one is queued.
			handler.removeCallbacksAndMessages(null);
			handler.postDelayed(() -> {
				button.setClickAndBackground(getInstance(activity), new int[]{R.drawable.notice_has_customer_bg});
			}, savedTime);
		} else {
			button.setClickAndBackground(getInstance(activity), new int[]{R.drawable.notice_has_customer_bg});
			cancelTimer();
		}
	}

	private void cancelTimer() {
		if (this.handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
	}

	@Override
	public void onClick(View view) {
		if (!activity.isAppReady()) {
			return;
		}
		if (AppUtils.isEmptyLatLng(AppConfig.getInstance().lastLatLng)) {
			Toaster.show(activity, R.string.notice_customer_alert);
			return;
		}
		// The request and its random title are kept until a matching ack, so repeated clicks
		// resend with the same title; only the addresses are refreshed.
		if (guestBookRequest == null) {
			guestBookRequest = new GuestBookMessage();
			guestBookRequest.title = UUID.randomUUID().toString();
		}

		guestBookRequest.fromAddress = new Address();
		guestBookRequest.fromAddress.location = AppConfig.getInstance().lastLatLng;
		guestBookRequest.toAddress = new Address();
		guestBookRequest.toAddress.location = new LatLng(0, 0);
		guestBookRequest.setTimeoutListener(message -> {
			Toaster.show(activity, R.string.notice_customer_error_alert);
			return false;
		});
		activity.sendMessage(guestBookRequest);
		// apply updates the in-memory preferences at once, so the updateState just below already
		// sees the new time.
		saveGuestBookTime(System.currentTimeMillis() + delayMillis);
		updateState();
	}

	/**
	 * Must run before any click, since updateState uses button without a null check.
	 */
	public void bind(IconTextButton button, boolean isAppear) {
		this.button = button;
		if (isAppear)
			layoutButton();
		updateState();
	}

	@Override
	public void onIndexedTeEvent(int what, TcpPacket pendingMessage) {
	}

	@Override
	public void onTeEvent(TcpPacket packet) {
		switch (packet.messageType) {
			case ACK_CREATE_GUEST_BOOK:
				AckCreateGuestBook response = (AckCreateGuestBook) packet.getMessage();
				if (!response.success) {
					return;
				}
				// Failed acks leave the request pending; the match ignores case, and clearing the
				// request gives the next click a new title.
				if (this.guestBookRequest != null && guestBookRequest.title != null && guestBookRequest.title.equalsIgnoreCase(response.bookId)) {
					this.guestBookRequest = null;
					Toaster.show(activity, R.string.notice_customer_receiv_from_dh);
				}
				break;
		}
	}

	private void saveGuestBookTime(long timeMillis) {
		final SharedPreferences.Editor editor = AppPreferences.getPreferences().edit();

		if (timeMillis == 0L) {
			editor.remove(GUEST_BOOK_KEY);
		} else {
			editor.putLong(GUEST_BOOK_KEY, timeMillis);
		}
		editor.apply();
	}
}
