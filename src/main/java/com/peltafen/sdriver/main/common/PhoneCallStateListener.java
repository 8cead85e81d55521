package com.peltafen.sdriver.main.common;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Follows the phone's call state. A notice kept in phoneNumber while a call was active is handed
 * to the callback when the call ends, and then cleared.
 */
public class PhoneCallStateListener extends PhoneStateListener {
    /** Set by the activity while a call holds back a notice; null when nothing waits. */
    public String phoneNumber;
    private final Callback callback;
    private int callState = TelephonyManager.CALL_STATE_IDLE;

    public PhoneCallStateListener(Callback callback) {
        this.callback = callback;
    }

    public void register(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (manager != null) {
            manager.listen(this, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    public void unregister(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (manager != null) {
            manager.listen(this, PhoneStateListener.LISTEN_NONE);
        }
    }

    public int getCallState() {
        return callState;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        callState = state;
        if (state == TelephonyManager.CALL_STATE_IDLE && phoneNumber != null) {
            final String notice = phoneNumber;
            phoneNumber = null;
            callback.onCallEnded(notice);
        }
    }

    public interface Callback {
        void onCallEnded(String notice);
    }
}
