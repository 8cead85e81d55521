/*
 * Holds driver status values (network, connection, guest, blackbox, lock and event) in one static
 * map of int keys to ints, mostly enum ordinals. Static getters read the map and fall back to
 * defaults when a key is missing. Synchronized instance setters write a value only when it changes
 * and then raise an event id on the activity through onEvent2. initStates seeds the defaults and
 * loads the lock status when the lock-driver setting is on, and getStates reseeds whenever the map
 * is empty.
 */
package com.peltafen.sdriver.main;

import android.net.NetworkInfo;
import android.renderscript.Element;

import androidx.annotation.StringRes;

import com.peltafen.module.blackbox.BlackboxState;

import java.util.concurrent.ConcurrentHashMap;

import unnamed.AppPreferences;
import unnamed.R;
import unnamed.BitFlags;
import unnamed.DataTypeAnnotation;
import unnamed.LogUtils;
import unnamed.SettingManager;

public class DriverStateStore {
	public enum GuestState {
		NO_GUEST,
		HAS_GUEST,
		DISCONNECTED,
		CONNECTED
	}

	/**
	 * NONE carries 0 instead of a string resource, and FAR_VEHICLE_BY_CLIENT reuses the
	 * FAR_VEHICLE text.
	 */
	@DataTypeAnnotation(length = Element.DataType.SIGNED_8)
	public enum FarVehicleAlert {
		/**
		 * Không có cảnh báo xa xe
		 */
		NONE(0),

		/**
		 * Xa xe
		 */
		FAR_VEHICLE(R.string.wait_alert_device_far_vehicle),

		/**
		 * Xa xe, đã phát cảnh báo bằng blackbox
		 */
		FAR_VEHICLE_BY_BB(R.string.wait_alert_device_far_vehicle_by_blackbox),

		/**
		 * Xa xe, đã phát cảnh báo bằng điện thoại
		 */
		FAR_VEHICLE_BY_CLIENT(R.string.wait_alert_device_far_vehicle),
		;

		@StringRes
		private int resId;

		FarVehicleAlert(@StringRes int resId) {
			this.resId = resId;
		}

		@StringRes
		public int getResId() {
			return resId;
		}
	}

	private static final int KEY_NETWORK = 1;
	private static final int KEY_CONNECTION = 2;
	private static final int KEY_GUEST = 3;
	private static final int KEY_BLACKBOX = 4;
	private static final int KEY_LOCK = 6;
	private static final int KEY_GUEST_LEVEL = 7;
	private static final int KEY_EVENT = 8;
	/**
	 * Static, so every instance and the static getters share one map.
	 */
	private static final ConcurrentHashMap<Integer, Integer> states = new ConcurrentHashMap<>();
	private static boolean lockDriver;
	private MainActivity activity;

	public DriverStateStore(MainActivity activity) {
		this.activity = activity;
		initStates();
	}

	private void storeGuest(int value) {
		// Only a level change raises event 22; KEY_GUEST is then overwritten without any event,
		// even when unchanged.
		updateValue3(KEY_GUEST_LEVEL, value, 22);
		states.put(KEY_GUEST, value);
	}

	public static int getNetworkState() {
		return getValue(KEY_NETWORK, NetworkInfo.State.DISCONNECTED.ordinal());
	}

	public static ConcurrentHashMap<Integer, Integer> getStates() {
		if (states.size() == 0) initStates();
		return states;
	}

	public static int getLockStatus() {
		return getValue(KEY_LOCK, 0);
	}

	public static boolean isBlackboxConnected() {
		// These three getters unbox get directly with no default, so they rely on the keys seeded
		// by initStates.
		return (int) getStates().get(KEY_BLACKBOX) == BlackboxState.BLACKBOX_CONNECTED.ordinal();
	}

	public static boolean isNetworkConnected() {
		return (int) getStates().get(KEY_NETWORK) == NetworkInfo.State.CONNECTED.ordinal();
	}

	public static boolean hasGuest() {
		return (int) getStates().get(KEY_GUEST) == GuestState.HAS_GUEST.ordinal();
	}

	public static boolean isLockActive() {
		final int value = getLockStatus();
		return BitFlags.isSet(value, 2) || BitFlags.isSet(value, 4);
	}

	private static void initStates() {
		lockDriver = SettingManager.getSettingBoolean("ENABLE_LOCK_DRIVER");

		states.put(KEY_GUEST, GuestState.NO_GUEST.ordinal());
		states.put(KEY_BLACKBOX, BlackboxState.HW_TURN_OFF.ordinal());
		states.put(KEY_CONNECTION, 1);
		states.put(KEY_NETWORK, NetworkInfo.State.DISCONNECTED.ordinal());
		states.put(KEY_GUEST_LEVEL, GuestState.NO_GUEST.ordinal());
		states.put(KEY_EVENT, 0);

		if (lockDriver) {
			// KEY_LOCK is seeded only with the setting on; otherwise getLockStatus returns its
			// default 0 and setLockStatus does nothing.
			states.put(KEY_LOCK, AppPreferences.getUpdateLockStatus());
		}
	}

	public synchronized void setNetworkState(NetworkInfo.State state) {
		updateValue3(KEY_NETWORK, state.ordinal(), 20);
	}

	public synchronized void updateGuestFromServer(int value) {
		if (activity.isInactive()) {
			return;
		}

		// Anything but HAS_GUEST collapses to NO_GUEST; for example, DISCONNECTED (2) becomes 0.
		if (value != GuestState.HAS_GUEST.ordinal()) {
			value = GuestState.NO_GUEST.ordinal();
		}

		final Integer old = states.get(KEY_GUEST_LEVEL);
		// Unboxes old, so KEY_GUEST_LEVEL must already be present.
		if (old == value) {
			return; // Bỏ qua
		}
		// This method is synchronized like the setters. It writes the level directly, raises event 22 itself
		// and leaves KEY_GUEST unchanged.
		states.put(KEY_GUEST_LEVEL, value);
		LogUtils.logDebug("Có khách từ server: " +
				(value == GuestState.HAS_GUEST.ordinal() ? "Có khách" : "Không khách")
				+ "; BLACKBOX_GUEST = " + states.get(KEY_GUEST_LEVEL));
		activity.onEvent2(22, value);
	}

	public void setEventValue(int value) {
		setEventValue(value, true);
	}

	public synchronized void setConnectionState(int state) {
		updateValue3(KEY_CONNECTION, state, 21);
	}

	public boolean isConnectionBusy() {
		return getConnectionType() == 4;
	}

	public static int getGuestState() {
		return getValue(KEY_GUEST, GuestState.NO_GUEST.ordinal());
	}

	public static int getEventState() {
		// The default 1 applies only when the key is missing; initStates seeds 0.
		return getValue(KEY_EVENT, 1);
	}

	public static int getConnectionType() {
		// The default 2 applies only when the key is missing; initStates seeds 1.
		return getValue(KEY_CONNECTION, 2);
	}

	public void setEventValue(int event, boolean checkThreshold) {
		// Event 29 is raised only when checkThreshold is true and the value changed.
		updateValue(KEY_EVENT, event, 29, checkThreshold);
	}

	public synchronized void setGuestState(GuestState state) {
		storeGuest(state.ordinal());
	}

	public synchronized void setGuestFlag(boolean value) {
		storeGuest((value ? GuestState.HAS_GUEST : GuestState.NO_GUEST).ordinal());
	}

	public static int getGuestLevel() {
		return getValue(KEY_GUEST_LEVEL, GuestState.NO_GUEST.ordinal());
	}

	public synchronized void setLockStatus(int value) {
		if (!lockDriver) {
			return;
		}
		updateValue3(KEY_LOCK, value, 1006);
	}

	public synchronized void setBlackboxState(BlackboxState state) {
		updateValue3(KEY_BLACKBOX, state.ordinal(), 24);
	}

	public synchronized boolean updateValue3(int key, int value, int eventId) {
		return updateValue(key, value, eventId, true);
	}

	/**
	 * Lưu giá trị mới; nếu {@code checkThreshold} thì báo sự kiện cho activity
	 */
	public synchronized boolean updateValue(int key, int value, int eventId, boolean checkThreshold) {
		// An unchanged value returns false and raises nothing, so calling
		// setNetworkState(CONNECTED) twice raises event 20 once. The key must be present for the
		// unboxing.
		if (states.get(key) == value) {
			return false;
		}
		Integer old = states.put(key, value);
		if (checkThreshold) {
			activity.onEvent2(eventId, value);
		}
		return true;
	}

	public static int getBlackboxState() {
		return getValue(KEY_BLACKBOX, BlackboxState.HW_TURN_OFF.ordinal());
	}

	private static int getValue(int key, int defaultValue) {
		final Integer state = getStates().get(key);
		if (state == null) {
			return defaultValue;
		}
		return state;
	}

	/** The black box's connection state, a BlackboxState ordinal. */
	public static int getDriverState() {
		return getValue(KEY_BLACKBOX, BlackboxState.HW_TURN_OFF.ordinal());
	}
}
