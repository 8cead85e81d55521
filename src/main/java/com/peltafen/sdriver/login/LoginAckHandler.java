/*
 * Sends login or relogin requests over the TCP connection and handles the server's
 * acknowledgements. showWaiting picks the request type, and sendLoginRequest shows progress, arms
 * a timeout on mainHandler and sends. onMessage cancels that timeout, closes dialogs, stops the
 * TCP client and routes ACK_LOGIN or ACK_RELOGIN to its handler. Successful replies store the
 * session key in ConnectionManager and hand off to LoginActivity. Several relogin failure paths
 * first send pending trips through the activity and act only in its callback.
 */
package com.peltafen.sdriver.login;

import android.net.NetworkInfo;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.peltafen.parcelable.ReloginModel;
import com.peltafen.sdriver.main.common.TripStatus;

import unnamed.R;
import unnamed.AppUtils;
import unnamed.BaseMessage;
import unnamed.BaseMessageProcessor;
import unnamed.Callback;
import unnamed.CommandMapping;
import unnamed.ConnectionManager;
import unnamed.DialogHelper;
import unnamed.LogUtils;
import unnamed.LoginResponse;
import unnamed.MessageType;
import unnamed.ReloginPacket;
import unnamed.ReloginMessage;
import unnamed.SessionStore;
import unnamed.SimpleDialog;
import unnamed.TcpClient;
import unnamed.TcpPacket;
import unnamed.DriverState;
import unnamed.TripTable;

public class LoginAckHandler extends BaseMessageProcessor {
    private LoginActivity activity;

    public LoginAckHandler(LoginActivity baseActivity) {
        super(baseActivity);
        this.activity = baseActivity;
    }

    /**
     * Runs only after pending trips are sent. The dialog's button resumes work with null. Local
     * trips are deleted right after the dialog is shown, not when its button is clicked.
     */
    private void logoutWithAlert() {
        this.activity.sendPendingTrips(new Callback() {
            public void call() {
                LoginAckHandler.this.activity.dismissAllDialogs();
                new SimpleDialog.Builder().setContent(Integer.valueOf(R.string.relogin_operator_fail_logout)).setOnClickListener(view -> {
                    LoginAckHandler.this.activity.resumeWork(null);
                }).show(LoginAckHandler.this.activity);
                TripTable.deleteAllTrips(LoginAckHandler.this.activity);
            }
        });
    }

    public MessageType messageOf(int commandCode) {
        return MessageType.fromId(commandCode);
    }

    @CommandMapping(index = 2600, message = MessageType.ACK_LOGIN)
    public void handleLoginAck(TcpPacket tcpMessage) {
        LoginResponse packet = (LoginResponse) tcpMessage.getMessage();
        // Local trips are cleared for every login ack before the result is inspected, so error
        // results also leave the trip table empty.
        TripTable.deleteAllTrips(this.activity);
        // branches are keyed by the LoginResult ordinal
        switch (packet.result.ordinal()) {
            case 1:
                // The company check comes before the checksum check, so a reply for another
                // operator reports the wrong-company error even if its checksum is also bad.
                if (this.activity.getUserAccount().operatorInfo.id != packet.userType) {
                    this.activity.showError(Integer.valueOf(R.string.login_alert_wrong_company_id));
                    return;
                } else if (!packet.isChecksumValid()) {
                    this.activity.showError(Integer.valueOf(R.string.wrong_sessionKey_by_transfer));
                    return;
                } else {
                    ConnectionManager.getInstance().sessionKey = packet.sessionKey;
                    // The timestamp is widened to long before multiplying, so large values cannot
                    // overflow int. For example, 3,000,000 becomes 3,000,000,000, which is above
                    // Integer.MAX_VALUE.
                    SessionStore.setDeltaTime(((long) packet.timestamp) * 1000);
                    this.activity.handleLogin(packet);
                    return;
                }
            case 4:
                this.activity.showErrorDialog(Integer.valueOf(LoginResponse.LoginResult.WRONG_CODE.getMessageResId()), false);
                return;
            case 8:
                this.activity.showError((Object) packet.username);
                return;
            case 10:
                // Here the activity is notified before the connection is closed; case 15 closes
                // the connection first.
                this.activity.handleUpdatedLogin(packet);
                TcpClient.getInstance().disconnect();
                return;
            case 15:
                TcpClient.getInstance().disconnect();
                this.activity.onSessionReceived(packet);
                return;
            case 16:
                this.activity.showRetryDialog(Integer.valueOf(LoginResponse.LoginResult.WRONG_COMPANY.getMessageResId()), false);
                return;
            default:
                // An empty username is replaced by the result's message text, so showError
                // receives readable text for that result.
                if (TextUtils.isEmpty(packet.username)) {
                    packet.username = this.activity.getString(packet.result.getMessageResId());
                }
                this.activity.showError((Object) packet.username);
                return;
        }
    }

    @CommandMapping(index = 2698, message = MessageType.ACK_RELOGIN)
    public void handleReloginAck(TcpPacket tcpMessage) {
        ReloginPacket message = (ReloginPacket) tcpMessage.getMessage();
        // Without a session on the server, pending trips are sent first, then local trips are
        // deleted and work resumes with null.
        if (!message.hasSession) {
            this.activity.sendPendingTrips(new Callback() {
                public void call() {
                    LoginAckHandler.this.activity.showError(Integer.valueOf(R.string.login_lost_session));
                    TripTable.deleteAllTrips(LoginAckHandler.this.activity);
                    LoginAckHandler.this.activity.resumeWork(null);
                }
            });
            return;
        }
        ReloginModel data = message.toReloginModel();
        LogUtils.logDetailed(data);
        // The checksum is checked against retryCount from the decoded model. On a mismatch the
        // packet's session key is never stored.
        if (!message.checksumMatches(data.retryCount)) {
            this.activity.sendPendingTrips(new Callback() {
                public void call() {
                    LoginAckHandler.this.activity.onLoginFailNoSessionKey();
                }
            });
            return;
        }
        DriverState currentTrip = this.activity.trip;
        // If the local trip has reached the going stage and the server names a different trip by
        // UUID, local trips are dropped and a fresh LoginTask replaces this relogin. The ids are
        // compared ignoring case.
        if (currentTrip != null && currentTrip.hasReachedGoing() && AppUtils.isUuid(data.message) && !this.activity.trip.tripId.equalsIgnoreCase(data.message)) {
            LogUtils.logDebug("kiểm tra book hiện thời ở applx lại khác book có tồn tại trên server thì");
            this.activity.sendPendingTrips(new Callback() {
                public void call() {
                    TripTable.deleteAllTrips(LoginAckHandler.this.activity);
                    new LoginTask(LoginAckHandler.this.activity, LoginAckHandler.this).execute(new Void[0]);
                }
            });
            return;
        }
        // The session key is stored only after the session, checksum and trip checks have all
        // passed.
        ConnectionManager.getInstance().sessionKey = message.sessionKey;
        TripStatus tripStatus = TripStatus.fromId(data.flag);
        switch (tripStatus) {
            case NONE:
            case OFFLINE:
                logoutWithAlert();
                return;
            default:
                // A trip is restored only when tripInfo exists, is enabled and its status id is
                // above WAITING's. A status equal to WAITING goes straight to startMainWithRelogin
                // without a restore.
                if (!(data.tripInfo == null || !data.tripInfo.enabled || tripStatus.getId() <= TripStatus.WAITING.getId())) {
                    DriverState tripRestorer = new DriverState(this.activity.getUserAccount());
                    tripRestorer.restoreFromRelogin(this.activity, data, this.activity.getUserAccount().lastUpdateTime);
                }
                SessionStore.setDeltaTime(tcpMessage.timestamp);
                this.activity.startMainWithRelogin(data);
                return;
        }
    }

    @Override
    public boolean isConnected() {
        return this.activity.isNetworkAvailable();
    }

    public void showWaiting() {
        // The cipher key is cleared before either request is built. An empty session sends a full
        // login model; otherwise a relogin is built from the current account and trip. Both use
        // the same waiting text.
        SessionStore.clearCipherKey();
        if (this.activity.isSessionEmpty()) {
            sendLoginRequest(this.activity.buildLoginModel(), Integer.valueOf(R.string.dialog_waiting_title));
            return;
        }
        sendLoginRequest(ReloginMessage.create(this.activity.getUserAccount(), this.activity.trip, true), Integer.valueOf(R.string.dialog_waiting_title));
    }

    @Override
    public void onStateChanged(NetworkInfo.State state, TcpPacket tcpMessage) {
    }

    @Override
    public void onMessage(TcpPacket tcpMessage) {
        this.activity.dismissAllDialogs();
        // Removing all callbacks cancels the timeout posted by sendLoginRequest. Message types
        // other than the two acks are dropped after this cleanup.
        this.mainHandler.removeCallbacksAndMessages(null);
        TcpClient.getInstance().stopRunning();
        switch (tcpMessage.messageType) {
            case ACK_LOGIN:
                handleLoginAck(tcpMessage);
                return;
            case ACK_RELOGIN:
                handleReloginAck(tcpMessage);
                return;
            default:
                return;
        }
    }

    public <T> void sendLoginRequest(@NonNull BaseMessage message, T msg) {
        DialogHelper.showProgress(this.activity, msg);
        // Clearing first leaves at most one timeout pending. If getTimeoutSeconds() returns 30,
        // the error appears after 30,000 ms unless a reply or a send failure cancels it.
        this.mainHandler.removeCallbacksAndMessages(null);
        this.mainHandler.postDelayed(new Runnable() {
            public void run() {
                LoginAckHandler.this.activity.dismissAllDialogs();
                LoginAckHandler.this.activity.showError(Integer.valueOf(R.string.login_long_time));
            }
        }, message.getTimeoutSeconds() * 1000);
        // A send failure cancels the timeout and shows the failure error at once. Any other send
        // result leaves the timeout armed.
        message.setSendListener((sendResult, future) -> {
            if (sendResult == TcpPacket.SendResult.SENT_FAIL) {
                LoginAckHandler.this.mainHandler.removeCallbacksAndMessages(null);
                LoginAckHandler.this.activity.dismissAllDialogs();
                LoginAckHandler.this.activity.showError(Integer.valueOf(R.string.login_alert_false));
            }
            return false;
        });
        TcpPacket tcpMessage = new TcpPacket(message);
        tcpMessage.setMessage(message.getBody());
        ConnectionManager.getInstance().send(tcpMessage);
    }

    @Override
    protected void onFlush() {
    }
}
