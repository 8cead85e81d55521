/*
 * Routes server packets about manual trip creation either to the fragment or to a dialog, and
 * handles status updates that carry a label. onTeEvent switches on the ordinal of the packet's
 * message type. Ordinal 28 goes to the create-result path and 24 goes to the status path. Any
 * other ordinal is ignored, as are all indexed events. Both paths share the fragment and the
 * MainActivity captured at construction.
 */
package com.peltafen.sdriver.main.manualtrip;

import android.text.TextUtils;

import com.peltafen.sdriver.main.MainActivity;

import unnamed.R;
import unnamed.CommandData;
import unnamed.DataRecord;
import unnamed.DuplicateButtonDialog;
import unnamed.ServerMessageListener;
import unnamed.LogUtils;
import unnamed.MiscUtil;
import unnamed.TcpPacket;
import unnamed.ReloginMessage;

public class ManualTripAckHandler implements ServerMessageListener {

    protected ManualTripFragment       fragment;
    protected MainActivity             activity;

    public ManualTripAckHandler(ManualTripFragment fragment) {
        this.fragment = fragment;
        // The base activity is cast to MainActivity, so construction throws ClassCastException if
        // the fragment is hosted by another activity type.
        activity = (MainActivity) fragment.getBaseActivity();
    }

    @Override
    public void onTeEvent(TcpPacket packet) {
        // Phân loại theo ordinal của loại tin
        switch (packet.messageType.ordinal()) {
            case 28:   handleCreateResult(packet); break;
            case 24:   handleUpdateStatus(packet); break;
        }
    }

    /**
     * A result with enabled set is passed to the fragment. Otherwise a dialog shows the server's
     * text, or the manual_trip_create_fail string when that text is null or empty, since
     * TextUtils.isEmpty covers both cases. The positive button restarts the app and the negative
     * one only cancels.
     */
    private void handleCreateResult(TcpPacket packet) {
        DataRecord result = (DataRecord) packet.getMessage();
        if (result.enabled) {
            fragment.handleTripResult(result);
        }
        else {
            String message = result.value;
            String defaultText = activity.getString(R.string.manual_trip_create_fail);
            message = TextUtils.isEmpty(message) ? defaultText : message;

            new DuplicateButtonDialog.Builder()
                    .setContent(message)
                    .setPositiveText(R.string.btn_restart)
                    .setPositiveListener((v)-> activity.restartApp())
                    .setNegativeText(Integer.valueOf(R.string.btn_cancel))
                    .showIn(activity);
        }
    }

    private void handleUpdateStatus(TcpPacket packet) {
        CommandData command = (CommandData) packet.getMessage();
        // A non-empty label means an earlier booking exists, so the trip sync is restored to pick
        // it up: a relogin makes the server send that booking again.
        if (!TextUtils.isEmpty(command.label)) {
            LogUtils.logDebug(MiscUtil.newBuilder("doAckUpdateStatusMessage: kết nối để lấy lại book cũ bookId: ")
                    .append(command.label).toString());
            activity.sendMessage(ReloginMessage.create(activity.getDriverUser(), activity.getTrip(), false));
        }
    }

    @Override
    public void onIndexedTeEvent(int code, TcpPacket event) {

    }
}
