/*
 * Drives the invite button for a ReceivedTripFragment. A click either sends the trip's
 * InviteMessage or, when operator invites are off or used up, sends an ask-phone command. Both
 * paths first check the network, then disable the button and post one delayed check on a lazily
 * created Handler. That check later re-enables the button, or calls onFinish once the invite limit
 * is hit and a finishListener exists. The invite count lives in inviteCommand.priority and also
 * sets the button label and the alert wording. Every button call is skipped while the button is
 * null.
 */
package unnamed;

import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import com.peltafen.base.base.BaseActivity;
import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.sdriver.main.MainActivityHelper;
import com.peltafen.sdriver.main.common.TripStatus;
import com.peltafen.widget.IconTextButton;

public class InviteButtonController implements View.OnClickListener {
	public interface OnFinishListener {
		public void onFinish();
	}
	
	protected ReceivedTripFragment controller;
	protected MainActivity activity;
	protected String driverId;
	/**
	 * sendInvite sends this object as it is; its priority field doubles as the number of invites
	 * sent so far.
	 */
	public InviteMessage inviteCommand;
	/**
	 * Read from INVITE_NUMBER: zero or less means no limit, and 2 or more turns on the numbered
	 * re-invite label and alert.
	 */
	public final int maxInviteCount;
	public OnFinishListener finishListener;
	public final boolean askPhoneEnabled;
	protected boolean operatorInviteEnabled;
	private IconTextButton button;
	/**
	 * When set, onClick hands every click to it and skips the invite logic.
	 */
	public View.OnClickListener externalClickListener;
	/**
	 * new Handler() binds to the Looper of the thread that creates it, so delayed checks run on
	 * that thread.
	 */
	protected Handler handler;

	private static final String DISABLE_INVITE_TIME_KEY = "DISABLE_INVITE_TIME_IN_FUTURE";
	public InviteButtonController(ReceivedTripFragment controller, IconTextButton button) {
		this(controller, null, button);
	}

	public InviteButtonController(ReceivedTripFragment controller, OnFinishListener finishListener, IconTextButton button) {
		super();
		this.controller = controller;
		activity = (MainActivity) controller.getBaseActivity();
		driverId = controller.tripState.tripId;
		inviteCommand = new InviteMessage(controller.tripState.tripId, AppConfig.getInstance().lastLatLng);
		maxInviteCount = SettingManager.getSettingInt("INVITE_NUMBER");
		this.finishListener = finishListener;
		askPhoneEnabled = SettingManager.getSettingBoolean("ENABLE_ASK_PHONE");
		operatorInviteEnabled = SettingManager.getSettingBoolean("ENABLE_OPR_INVITE");
		this.button = button;
	}

	/**
	 * Sets the label first, then the enabled state; also creates the Handler if no delayed check
	 * has created it yet.
	 */
	public void updateButtonState(boolean enable) {
		updateButtonText();
		if (enable) {
			enableButton();
		}
		else {
			disableButton();
		}
		if (handler == null) {
			handler = new Handler();
		}
	}
	
	public void setLayoutVisibility(int visible) {
		final LinearLayout button = this.button;
		if (button != null) {
			button.setVisibility(visible);
		}
	}
	
	public void disableButton() {
		final IconTextButton button = this.button;
		if (button != null) {
			button.setDisabledItem(R.drawable.btn_received_invite_disable_bkg);
		}
	}
	
	public void enableButton() {
		final IconTextButton button = this.button;
		if (button != null) {
			button.setClickAndBackground(this, R.drawable.btn_received_invite_enable_bkg);
		}
	}
	/**
	 * Returns the time stored by saveDisableInviteTime, or the current time if none has been
	 * stored.
	 */
	public long getDisableInviteTime() {
		return AppPreferences.getPreferences().getLong(DISABLE_INVITE_TIME_KEY, System.currentTimeMillis());
	}
	
	public <T> void setButtonText(T text) {
		final IconTextButton button = this.button;
		if (button != null) {
			button.setText(text);
		}
	}

	/**
	 * Returns false and leaves the button untouched when ENABLE_ASK_PHONE is off; otherwise
	 * enables the button with the ask-phone label.
	 */
	public boolean askPhoneNumberIfEnabled() {
		if (askPhoneEnabled == false) {
			return false;
		}
		enableButton();
		setButtonText(R.string.btn_ask_phone_number_btn);
		return true;
	}

	/**
	 * A limit of 2 or more gets the message that includes the current count; any other limit gets
	 * the fixed alert text.
	 */
	public String getInviteAlertMessage() {
		if (maxInviteCount >= 2) {
			return activity.getString(R.string.trip_confirm_operator_invite, inviteCommand.priority);
		}
		else {
			return activity.getString(R.string.trip_confirm_operator_invite_alert);
		}
	}
	/**
	 * @return the inviteCount
	 */
	public int getInviteCount() {
		return inviteCommand.priority;
	}

	/**
	 * @param inviteCount the inviteCount to set
	 */
	public void setInviteCount(int inviteCount) {
		// The value is narrowed to a byte first, so 300 is stored as 44 and 200 as -56.
		inviteCommand.priority = (byte) inviteCount;
	}
	public boolean isOperatorInviteAvailable() {
		return operatorInviteEnabled && isInviteLimitReached() == false;
	}

	/**
	 * There is no limit when maxInviteCount is zero or less; with a limit of 3, counts 0 to 2
	 * allow another invite and 3 or more do not.
	 */
	public boolean isInviteLimitReached() {
		return maxInviteCount > 0 && inviteCommand.priority >= maxInviteCount;
	}

	public void showReinviteButton() {
		enableButton();
		final IconTextButton button = this.button;
		if (button != null) {
			button.setText(activity.getString(R.string.btn_reinvite, inviteCommand.priority));
		}
	}
	public void cancelPendingCallbacks() {
		final Handler handler = this.handler;
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * Cancelling pending callbacks here and in showLayout keeps a queued delayed check from
	 * re-enabling the button after the layout is hidden or shown.
	 */
	public void hideLayout() {
		final LinearLayout button = this.button;
		if (button != null) {
			button.setVisibility(View.GONE);
		}
		cancelPendingCallbacks();
	}

	public void showLayout() {
		final LinearLayout button = this.button;
		if (button != null) {
			button.setVisibility(View.VISIBLE);
		}
		cancelPendingCallbacks();
	}
	/**
	 * @param clickLisener the clickLisener to set
	 */
	public void setClickListener(View.OnClickListener clickLisener) {
		this.externalClickListener = clickLisener;
	}

	/**
	 * Packets whose kind differs from the ReceivedFragment_INVITE_COMNAMD_ID resource are ignored;
	 * a matching packet passes a SimpleDialog with the alert text to forwardToApp and plays a
	 * sound.
	 */
	public void onInviteReceived(TcpPacket packet) {
		final JsonPayload message = (JsonPayload)packet.getMessage();
		if (activity.getResources().getInteger(R.integer.ReceivedFragment_INVITE_COMNAMD_ID) != message.kind) {
			return;
		}
		final BaseActivity baseActivity = activity;
		baseActivity.forwardToApp(new SimpleDialog(baseActivity, getInviteAlertMessage()));
		MainActivityHelper.playSoundWithCompletion(activity, R.string.tong_dai_da_moi_khach, null);
	}

	/**
	 * Unlike sendInvite it leaves the invite count unchanged, and it waits DELAY_ASK_PHONE_TIMER
	 * before the delayed check.
	 */
	protected boolean askPhoneNumber() {
		if (activity.isNetworkAvailable() == false) {
			return false;
		}
		int askCommand = activity.getIntegerRes(R.integer.ReceivedFragment_ASK_PHONE_COMNAMD_ID);
		activity.sendMessage(new DriverCommandMessage(askCommand, controller.tripState.tripId, AppConfig.getInstance().lastLatLng));
		disableButton();
		scheduleDelayedCheck(SettingManager.getSettingInt("DELAY_ASK_PHONE_TIMER"));
		return true;
	}

	/**
	 * Registered for ACK_INVITE; shows the confirmation toast only when the message's pickupName
	 * equals the current trip id.
	 */
	@MessageHandler(message = MessageType.ACK_INVITE)
	public void onInviteAck(TcpPacket p) {
		final TripInfo message = (TripInfo) p.getMessage();
		if (activity.isCurrentTripId(message.pickupName) == false) {
			return;
		}
		Toaster.show(activity, R.string.trip_confirm_operator_receive_command);
	}

	/**
	 * Only the delay changes between callers: DELAY_INVITE_TIMER after an invite,
	 * DELAY_ASK_PHONE_TIMER after an ask-phone command.
	 */
	protected void scheduleDelayedCheck(int delay) {
		Handler handler = this.handler;
		if (handler == null) {
			handler = new Handler();
			this.handler = handler;
		}
		final Handler h = handler; 
		// Clearing first keeps at most one check pending, so a second click restarts the delay
		// instead of queuing another check.
		h.removeCallbacksAndMessages(null);
		h.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// Does nothing once the current fragment is no longer the controller for the GOING
				// trip status.
				if (activity.getCurrentFragment().isController(TripStatus.GOING.getId()) == false) {
					return;
				}
				// With a finishListener, reaching the limit ends the flow through onFinish;
				// without one, the button is always re-enabled.
				if (finishListener != null) {
					if (isInviteLimitReached()) {
						finishListener.onFinish();
					}
					else {
						enableButton();
					}
				}
				else {
					enableButton();
				}
			}
		}, delay);
	}

	/**
	 * Returns false with nothing changed when offline; otherwise it updates the count, the trip
	 * state and the label, sends the message, disables the button and schedules the check, in that
	 * order.
	 */
	public boolean sendInvite() {
		if (activity.isNetworkAvailable() == false) {
			return false;
		}
		// The count rises before sending, so the first invite goes out with priority 1 and the
		// trip state records that same number.
		inviteCommand.priority++;
		controller.tripState.setInviteCount(inviteCommand.priority);
		updateButtonText();
		activity.sendMessage(inviteCommand);
		disableButton();
		scheduleDelayedCheck(SettingManager.getSettingInt("DELAY_INVITE_TIMER"));
		return true;
	}
	@Override
	public void onClick(View view) {
		// An external listener takes every click, bypassing both the invite path and the ask-phone
		// path.
		if (externalClickListener != null) {
			externalClickListener.onClick(view);
			return;
		}
		final int id = view.getId();
		if (id == R.id.invite_btn) {
			// Operator invites need ENABLE_OPR_INVITE on and the limit not reached; in every other
			// case the click asks for the phone number.
			if (isOperatorInviteAvailable()) {
				sendInvite();
			}
			else {
				askPhoneNumber();
			}
		}
	}
	/**
	 * Stores the current time plus delay; for example, a delay of 60000 stores a moment one minute
	 * ahead.
	 */
	public void saveDisableInviteTime(long delay) {
		SharedPreferences settings = AppPreferences.getPreferences();
		SharedPreferences.Editor edit = settings.edit();
		edit.putLong(DISABLE_INVITE_TIME_KEY, System.currentTimeMillis() + delay);
		edit.apply();
	}
	public void updateButtonText() {
		// The numbered label needs at least one invite sent and a limit of 2 or more: a limit of 3
		// and a count of 1 shows the re-invite text with 1, while a limit of 1 always shows the
		// plain invite text.
		if (inviteCommand.priority > 0 && maxInviteCount >= 2) {
			setButtonText(activity.getString(R.string.btn_reinvite, inviteCommand.priority));
		}
		else {
			setButtonText(R.string.btn_invite);
		}
	}
}
