/*
 * Tracks messages that wait for a server acknowledgement and drives periodic connection checks.
 * sendWithAck registers a message under its ack type in pendingMessages, shows progress and posts
 * a TimeoutTask on a main-looper handler. When the ack arrives, cancelAck marks the message
 * handled and removes that task. Otherwise onHandleTimeout runs the message's own timeout handler,
 * retries relogin, or raises a UI timeout event. A worker thread calls tick, which after enough
 * calls posts a connection refresh to the main thread, enforces the ack and relogin timeouts by
 * throwing, and sends the state update. The message handler calls resetTimers for each packet it
 * processes, restarting those timeouts.
 */
package com.peltafen.sdriver.main;

import android.net.NetworkInfo;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import androidx.collection.ArrayMap;

import com.peltafen.sdriver.login.LeaveAccountType;
import com.peltafen.sdriver.login.WorkedTranferData;
import com.peltafen.sdriver.main.common.TripStatus;

import java.util.concurrent.TimeoutException;

import lombok.SneakyThrows;
import unnamed.AppConfig;
import unnamed.BaseMessage;
import unnamed.CloseListener;
import unnamed.ConnectionManager;
import unnamed.DialogHelper;
import unnamed.ServerMessageListener;
import unnamed.ConnectionException;
import unnamed.Labeled;
import unnamed.LogUtils;
import unnamed.MessageType;
import unnamed.TcpPacket;
import unnamed.R;
import unnamed.ReloginMessage;
import unnamed.ErrorType;
import unnamed.SessionStore;
import unnamed.DriverState;
import unnamed.VehicleStateUpdate;

public class MessageTimeoutManager implements CloseListener, Handler.Callback {
    /**
     * In tick's checks, ackWaitMillis grows 3000 per check, so the exception fires on the sixth
     * check without a processed packet (0, 3000 … 15000).
     */
    public static final int ACK_TIMEOUT_MS = 15000;
    /**
     * Relogin wait grows 3000 per check while offline, so the second check after sending reaches
     * 6000 and throws.
     */
    public static final int RELOGIN_TIMEOUT_MS = 5000;
    public static final int MSG_TICK = 1;
    public static final int MSG_SEND_RELOGIN = 2;
    /**
     * Milliseconds counted since the last resetTimers, in 3000 steps by checkAckTimeout.
     */
    private int ackWaitMillis;
    /**
     * Accumulates 200 per tick call until 3000, which sets the pace of the periodic checks.
     */
    private int tickMillis = 0;
    private long reloginElapsed = 0;
    /**
     * Set by the server's INVOKE_RELOGIN and consumed by the next tick.
     */
    private boolean reloginPending = false;
    /**
     * True after sending a RELOGIN-type message and false after any other non-LOOPER send or
     * resetTimers.
     */
    private boolean reloginInProgress;
    /**
     * State update that sendReloginMessage refreshes and sends each time.
     */
    public VehicleStateUpdate pendingQueue;
    MainActivity activity;
    /**
     * Bound to the main looper with this as its callback. Timeout tasks and MSG_TICK share it, so
     * removeCallbacksAndMessages(null) clears both.
     */
    protected Handler handler;
    /**
     * One pending message per ack type, and a new registration replaces the older one.
     */
    protected ArrayMap<MessageType, BaseMessage> pendingMessages;
    /**
     * Countdown for the message last passed to startCountDown, or null once cancelled by cancelAck
     * or a timeout task.
     */
    protected ExpiryTimer countDownTimer;

    /**
     * Predicate over a state update message.
     */
    public interface QueueFilter {
        boolean accept(VehicleStateUpdate pendingQueueMessage);
    }

    public MessageTimeoutManager(MainActivity activity) {
        this.activity = activity;
        this.pendingQueue = new VehicleStateUpdate();
        handler = new Handler(activity.getMainLooper(), this);
        pendingMessages = new ArrayMap<>();
    }

    @Override
    public void reset() {
        ackWaitMillis = 0;
        tickMillis = 0;
    }

    /** Whether the receiver loop, ending, disconnects the link (TcpClient); the loop keeps running. */
    public void setCloseOnStop(boolean closeOnStop) {
        unnamed.TcpClient.getInstance().keepCloseOnStop(closeOnStop);
    }

    public <T> void sendMessage(@NonNull BaseMessage message) {
        // The packet copies resend, payload and type from the message.
        TcpPacket pk2 = new TcpPacket(message);
        pk2.resend = message.resend;
        pk2.setPayload(message.getPayload());
        pk2.messageType = message.getType();
        // LOOPER-type messages skip trip dispatch and leave reloginInProgress unchanged.
        if (message.getType().getConnectionType() != MessageType.ConnectionType.LOOPER) {
            dispatchToSession(message);
            reloginInProgress = message.getType() == MessageType.RELOGIN;
        }
        ConnectionManager.getInstance().send(pk2);
    }

    public long getAckWaitMillis() {
        return ackWaitMillis;
    }

    public ExpiryTimer startCountDown(@NonNull BaseMessage message) {
        if (message.getAckType() != null) {
            message.handled = false;
            pendingMessages.put(message.getAckType(), message);
            handler.removeCallbacksAndMessages(null);
            // Scheduling this task removes every earlier callback on the handler, including
            // another message's timeout task.
            handler.postDelayed(new CountDownTimeoutTask(this, message), message.getTimeoutSeconds() * 1000);
        } else if (message.getAckType() != null) {
            pendingMessages.remove(message.getAckType());
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Thời gian đếm ngược tối thiểu phải lớn hơn khoảng cập nhật 1 giây.
        long millisInFuture = message.getTimeoutSeconds();
        long countDownInterval = message.getIntervalSeconds();
        if (millisInFuture <= countDownInterval) {
            millisInFuture = countDownInterval + 1;
        }
        //interval cập nhật giá trị : giây
        countDownTimer = new ExpiryTimer(message,
                millisInFuture * 1000,
                countDownInterval * 1000);
        countDownTimer.start();
        return countDownTimer;
    }

    public void resetTimers() {
        this.ackWaitMillis = 0;
        this.reloginElapsed = 0;
        this.reloginInProgress = false;
    }

    public void retryRelogin() {
        sendReloginMessage();
    }

    public void markReloginPending() {
        this.reloginPending = true;
    }

    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case MSG_TICK:
                activity.refreshConnectionState(3_000);
                break;
        }
        return true;
    }

    @WorkerThread
    @Override
    @SneakyThrows
    public void tick() {
        // Clears the session and throws INVOKE_RELOGIN through SneakyThrows, so the checks below
        // do not run on that call.
        if (reloginPending) {
            reloginPending = false;
            SessionStore.clearSession();
            throw new ConnectionException(ErrorType.INVOKE_RELOGIN, "");
        }
        // Mỗi 3s kiểm tra timeout ACK, relogin rồi gửi cập nhật trạng thái
        if (tickMillis >= 3000) {
            tickMillis = 0;
            handler.sendEmptyMessage(MSG_TICK);
            checkAckTimeout();
            checkReloginTimeout();
            // Each check round also sends the refreshed state update.
            sendReloginMessage();
        } else {
            tickMillis += 200;
        }
    }

    private void checkReloginTimeout() throws ConnectionException {
        // Mạng vẫn còn kết nối thì không check relogin
        if (DriverStateStore.isNetworkConnected()) {
            return;
        }

        // Mạng đang mất và chưa gửi relogin
        if (!reloginInProgress) {
            throw new ConnectionException(ErrorType.INVOKE_RELOGIN, "Thiết bị đang mất kết nối mạng, chưa gửi ReloginMessage");
        }

        // Đã gửi relogin, đang đợi ACK_RELOGIN
        reloginElapsed += 3000;
        if (reloginElapsed >= RELOGIN_TIMEOUT_MS) {
            reloginElapsed = 0;
            throw new ConnectionException(ErrorType.TIMEOUT_CONNECTION, "đã gửi ReloginMessage, đang đợi ACK-RELOGIN");
        }
    }

    private void checkAckTimeout() throws TimeoutException {
        if ((ackWaitMillis) >= ACK_TIMEOUT_MS) {
            ackWaitMillis = 0;
            throw new TimeoutException("Thời gian không nhận được AckUpdateStatusMessage:");
        } else {
            ackWaitMillis += 3000;
        }
    }

    /**
     * Refreshes the state update from current config, trip and driver, then sends it through
     * sendMessage.
     */
    private void sendReloginMessage() {
        this.pendingQueue.update(
                AppConfig.getInstance(),
                activity.getTrip(),
                activity.getDriverUser());
        sendMessage(pendingQueue);
    }

    public void retryReloginOnTimeout(@NonNull BaseMessage message) {
        ReloginMessage queue;
        // Giới hạn gửi lại ReloginMessage tối đa 3 lần.
        LogUtils.logDebug("sendReloginMessageWhenTimeout thực hiện relogin cho " + message.getType());
        if (message instanceof ReloginMessage) {
            queue = (ReloginMessage) message;
            // A relogin that already has three retries is not resent. The background service stops
            // and the app returns to login with ERROR_RELOGIN_RETRY. The username is passed only
            // when a trip exists.
            if (queue.retryCount >= 3) {
                activity.stopBackgroundService();
                WorkedTranferData o = new WorkedTranferData();
                o.leaveAccountType = LeaveAccountType.ERROR_RELOGIN_RETRY;
                if (activity.getTrip() != null) {
                    o.userName = activity.getDriverUser().username;
                }
                activity.leaveToLogin(o);
                return;
            }
            // Cập nhật tripId & tripState mới nhất
            if (activity.getTrip() != null) {
                queue.tripState = (byte) activity.getTrip().tripStatus.getId();
                queue.tripId = activity.getTrip().tripId;
            } else {
                queue.tripState = (byte) TripStatus.WAITING.getId();
            }
            queue.retryCount++;
        } else {
            // A timeout on any other message becomes a fresh relogin without GUID mode.
            queue = ReloginMessage.create(activity.getDriverUser(), activity.getTrip(), false);
        }
        queue.resend = true;
        LogUtils.logDetailed(queue);
        // The progress label shows the retry count just incremented.
        sendWithAck(queue, activity.getString(R.string.reconnect_relogin_number, queue.retryCount));
    }

    public void onHandleTimeout(@NonNull BaseMessage message) {
        LogUtils.logDebug("onHandleTimeout: xử lý timout cho message: " + message.getType()
                + "\n" + message.getAckType() + "" + activity.getCurrentFragment().getClass().getSimpleName());
        // Counters are reset before handling, so a retry starts with fresh ack and relogin
        // timeouts.
        resetTimers();
        // A message's own timeout handler takes priority over its timeout action. Actions other
        // than RELOGIN and DO_IN_UI do nothing.
        if (message.getTimeoutHandler() != null) {
            message.getTimeoutHandler().onTimeout(message);
        } else if (message.getTimeoutAction() == BaseMessage.Action.RELOGIN) {
            retryReloginOnTimeout(message);
        } else if (message.getTimeoutAction() == BaseMessage.Action.DO_IN_UI) {
            TcpPacket pk2 = new TcpPacket();
            pk2.setMessage(message);
            activity.getCurrentFragment().onIndexedTeEvent(ServerMessageListener.EventType.TIMEOUT.ordinal(), pk2);
        }
    }

    public void cancelAll() {
        // Marks every pending message handled and releases it. The map keeps its entries, so a
        // late ack finds them handled and cancelAck returns true.
        handler.removeCallbacksAndMessages(null);
        for (int i = 0; i < pendingMessages.size(); i++) {
            BaseMessage message = pendingMessages.valueAt(i);
            if (message != null) {
                message.handled = true;
                message.release();
            }
        }
    }

    public void onNetworkChange(boolean available) {
        sendReloginMessage();
    }

    /**
     * Gửi message chờ ACK, hiện progress dialog với nhãn labelProgressDialog.
     */
    public <T> void sendWithAck(@NonNull BaseMessage message, T labelProgressDialog) {
        sendWithAckOptions(message, labelProgressDialog, true);
    }

    /**
     * Cho phép gửi không hiện progressDialog.
     */
    public <T> void sendWithAckOptions(@NonNull BaseMessage message, T labelProgressDialog, boolean showProgressDialog) {
        // Registration only happens for messages that expect an ack. Other messages are just sent.
        if (message.getAckType() != null) {
            if (showProgressDialog) DialogHelper.showProgress(activity, labelProgressDialog);
            message.handled = false;
            pendingMessages.put(message.getAckType(), message);
            // Xóa thread timeout cũ
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new TimeoutTask(this, message), message.getTimeoutSeconds() * 1000);
        } else if (message.getAckType() != null) {
            pendingMessages.remove(message.getAckType());
        }
        sendMessage(message);
    }

    public boolean isAckPending(MessageType type) {
        // True only while a message is registered for that ack type and not yet handled.
        BaseMessage message = pendingMessages.get(type);
        return message != null && !message.handled;
    }

    public VehicleStateUpdate getPendingQueue() {
        return pendingQueue;
    }

    /**
     * Returns true only when the ack was already handled, which tells onMessage to drop the
     * packet. A first ack releases the message, stops the countdown, hides progress, removes
     * queued timeouts and returns false.
     */
    public boolean cancelAck(MessageType type) {
        BaseMessage message = pendingMessages.get(type);
        if (message != null) {
            if (message.handled) return true;
            message.handled = true;
            message.release();
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
            activity.hideProgress();
            handler.removeCallbacksAndMessages(null);
        }
        return false;
    }

    public ReloginMessage createStateMessage(NetworkInfo.State state, TcpPacket pk2) {
        // Drops all pending registrations. Only a relogin carried by the packet is registered
        // again.
        activity.getTimeoutManager().resetTimers();
        pendingMessages.clear();
        ReloginMessage msg;
        if (pk2 != null && pk2.getMessage() instanceof ReloginMessage) {
            msg = (ReloginMessage) pk2.getMessage();
            pendingMessages.put(msg.getAckType(),msg);
        } else {
            // GUID mode is used when no session key is held yet.
            boolean isGuid = ConnectionManager.getInstance().sessionKey == null;
            msg = ReloginMessage.create(activity.getDriverUser(), activity.getTrip(), isGuid);
        }
        return msg;
    }

    public class ExpiryTimer extends CountDownTimer {
        private BaseMessage message;

        public ExpiryTimer(BaseMessage message, long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            this.message = message;
        }

        /**
         * Stops ticking and marks the message handled, so its timeout task skips onHandleTimeout.
         */
        public void cancelAndExpire() {
            cancel();
            message.handled = true;
        }

        @Override
        public void onFinish() {
            if (message != null && message.getCountDownListener() != null) {
                message.getCountDownListener().onComplete(message);
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // On each tick, a listener that reports completion updates the UI, stops the timer and
            // is notified. Otherwise the message is sent again, so it repeats once per interval
            // until then.
            if (message == null) return;
            if (message.getCountDownListener() != null && message.getCountDownListener().isComplete()) {
                message.updateUi();
                cancelAndExpire();
                message.getCountDownListener().onComplete(message);
            } else {
                MessageTimeoutManager.this.sendMessage(message);
            }
        }
    }

    public void dispatchToSession(BaseMessage message) {
        // Only Labeled messages for the current trip are recorded as task results on that trip.
        if (message instanceof Labeled) {
            Labeled labeledMsg = (Labeled) message;
            DriverState invoker = activity.getTripIfSame(labeledMsg.getLabel());
            if (invoker != null) {
                invoker.putTaskResult(message);
            }
        }
    }
}
