/*
 * Turns the black box byte stream into frames and drives the connection handshake and keep-alive.
 * Incoming bytes go through feed into the inherited StreamParser. Its parsePacket override here
 * turns a frame's bytes into a BlackBoxFrame, refuses every frame until an ACK_START has been
 * accepted, marks the link connected and hands the frame to dispatchPacket, which replies to some
 * types and posts them on BlackBoxBus. processTime, run from onTick, sends pings while connected,
 * falls back to resending StartCommand when acks stop, and gives up by throwing FormulaException.
 * State changes go through updateStateAndFlag, which posts the shared connectionState only when
 * action or flags change.
 */
package com.peltafen.module.blackbox;

import android.app.Service;
import android.content.Intent;
import android.content.res.Resources;

import java.util.concurrent.ConcurrentHashMap;

import unnamed.AbstractRequest;
import unnamed.AckStartMessage;
import unnamed.AppLog;
import unnamed.R;
import unnamed.BlackBoxFrame;
import unnamed.BlackBoxMessageType;
import unnamed.ByteUtils;
import unnamed.ConfirmEventCommand;
import unnamed.FormulaException;
import unnamed.LogUtils;
import unnamed.PingMessage;
import unnamed.SettingManager;
import unnamed.StartCommand;
import unnamed.StreamParser;
import unnamed.TripStateConfirmCommand;
import unnamed.TripStateEvent;

public abstract class AbstractBlackBoxService extends StreamParser
    implements BlackBoxListener, ServiceDelegate {

  // ---- Constants ----
  public static final int MAX_WAIT_MS = 10000;
  public static final String EXTRA_MODEL = "KEY_TRANSFER";

  // ---- Configuration ----
  public final int pingIntervalMs;
  public final int ackPingTimeoutMs;
  public final int ackStartTimeoutMs;
  public final int neverDiedIntervalMs;
  public final int connectTimeoutMs;
  public final int disconnectTimeoutMs;
  // ---- Shared State ----
  public BlackBoxServiceModel model;
  // ---- Protected state ----
  protected Service service;
  protected BlackBoxMessageQueue messageQueue = null;
  protected BlackBoxFrame packet;
  protected PingMessage packetListener;
  protected ServiceCommand connectionState;
  protected HandshakeState handshakeState;
  protected boolean startAckOk;
  protected long connectStartTime = 0L;
  protected long lastReceiveTime;
  protected long elapsedTime = 0L;
  protected int pingCounter = 0;
  protected int errorCount = 0;
  protected int retryCount = 0;
  private final ConcurrentHashMap<Integer, Long> lastSentTimes;

  public AbstractBlackBoxService(Service svc, Intent intent) {
    super(BlackBoxFrame.HEADER);
    service = svc;
    Resources res = svc.getResources();
    // Resource values are multiplied by 1000, so a resource of 5 yields 5000 here; processTime
    // compares these timeouts against sums of millisecond ticks.
    pingIntervalMs = res.getInteger(R.integer.TIME_SEND_PING) * 1000;
    ackPingTimeoutMs = res.getInteger(R.integer.MAX_TIME_NOT_RECEIVED_ACKPING) * 1000;
    ackStartTimeoutMs = res.getInteger(R.integer.MAX_TIME_NOT_RECEIVED_ACKSTART) * 1000;
    neverDiedIntervalMs = res.getInteger(R.integer.ConfigModule_TIME_SEND_NEVERDIED) * 1000;
    connectTimeoutMs = res.getInteger(R.integer.MAX_TIME_FOR_CONNECTING) * 1000;
    // Unlike the fields above, this setting is used as read, with no scaling.
    disconnectTimeoutMs = SettingManager.getSettingInt("MAX_TIME_FOR_DISCONNECT_BLACKBOX");
    // packet is one reusable frame carrying a PingMessage; processTime sends this same object
    // again at every ping interval.
    packet = new BlackBoxFrame();
    packetListener = new PingMessage();
    packet.setContent(packetListener);
    messageQueue = null;
    lastReceiveTime = 0L;
    connectionState = new ServiceCommand();
    loadModel(intent);
    lastSentTimes = new ConcurrentHashMap<>();
    handshakeState = new HandshakeState();
  }

  // ---- Packet parsing (implements BlackBoxListener) ----
  @Override
  public void onBytesReceived(byte[] data) {
    feed(data);
  }

  /**
   * Reached through case 14 of dispatchPacket. A disconnect after an accepted handshake clears the
   * buffer, and dropping startAckOk makes parsePacket refuse later frames until a new ACK_START
   * passes; the state moves to BLACKBOX_DISCONNECT only from BLACKBOX_CONNECTED.
   */
  public void handleDisconnect(BlackBoxFrame pkt) {
    if (startAckOk) {
      stopConnectionOnBlackBoxReset();
    }
    startAckOk = false;
    if (connectionState.action == BlackboxState.BLACKBOX_CONNECTED) {
      updateStateAndFlag(BlackboxState.BLACKBOX_DISCONNECT, 1 << 14);
    }
  }

  // ---- Model ----
  public void loadModel(Intent intent) {
    resetCounters();
    model = intent.getParcelableExtra(EXTRA_MODEL);
  }

  @Override
  public int getHeaderLength() {
    // Fixed header size for the parser; the length field that getPacketLength reads at offset 17
    // lies inside it.
    return 22;
  }

  @Override
  public int getPacketLength(byte[] data) {
    return ByteUtils.readIntLE(data, 17);
  }

  public void dispatchPacket(BlackBoxFrame pkt) {
    // dispatch by the ordinal of the packet type
    switch (pkt.type.ordinal()) {
      case 2:
        handlePacket(pkt);
        break;
      case 7:
        handleAckPacket(pkt);
        break;
      case 9:
        handleErrorPacket(pkt);
        break;
      case 14:
        handleDisconnect(pkt);
        break;
      default:
        BlackBoxBus.post(pkt);
        break;
    }
  }

  /**
   * For an ACK_START frame, the handshake is accepted only if the result is CORRECTLY_XNCODE and
   * the returned password equals model.description, ignoring case; each failure stops the link
   * with its own flag and posts the frame. For any other type this just returns the current
   * startAckOk, which keeps parsePacket refusing frames until a handshake succeeds.
   */
  public boolean validateAckStart(BlackBoxFrame pkt) {
    if (pkt.type == BlackBoxMessageType.ACK_START) {
      AckStartMessage ack = (AckStartMessage) pkt.payload;
      startAckOk =
          ack.result == ((AckStartMessage.Result) null).CORRECTLY_XNCODE;
      if (!startAckOk) {
        stopConnectionOnWrongXnCode();
        BlackBoxBus.post(pkt);
      } else {
        startAckOk = model.description.equalsIgnoreCase(ack.password);
        if (!startAckOk) {
          stopConnectionOnWrongPlate();
          BlackBoxBus.post(pkt);
        }
      }
    }
    return startAckOk;
  }// ---- Connection lifecycle ----

  public void resetCounters() {
    errorCount = 0;
    retryCount = 0;
  }

  /**
   * Marks CONNECTING with flag 1 << 17, clears the handshake fields and sends a StartCommand with
   * the model name; processTime repeats this every ping interval until an ack arrives or
   * ackStartTimeoutMs passes.
   */
  protected void startConnecting() {
    updateStateAndFlag(BlackboxState.BLACKBOX_CONNECTING, 1 << 17);
    startAckOk = false;
    sendMessage(new StartCommand(model.name));
    connectStartTime = 0L;
    this.handshakeState.ackReceived = false;
    this.handshakeState.lastSequence = -1;
  }

  public void startConnection() {
    LogUtils.logTagged(getClass(), "startConnection...................");
    clearBuffer();
  }

  /**
   * Any parse failure gives null, so parsePacket drops the frame without resetting errorCount.
   */
  public BlackBoxFrame unpacketize(byte[] data) {
    try {
      return BlackBoxFrame.parse(data);
    } catch (Exception e) {
      LogUtils.logBBError("Service Exception unpacketize:", e);
      return null;
    }
  }

  /**
   * Calls the queue's writeBytes directly instead of enqueueing; the data is dropped when
   * messageQueue is null.
   */
  public void sendBytes(byte[] data) throws FormulaException {
    if (messageQueue != null) {
      messageQueue.writeBytes(data);
    }
  }

  protected void stopConnectionSafely() {
    stopServiceConnection();
  }

  public void stopConnectionOnWrongPlate() {
    LogUtils.logTagged(getClass(),
        "stopConnectionWhenWrongVehiclePlate stopConnection...................");
    clearBuffer();
    updateStateAndFlag(BlackboxState.HW_TURN_OFF, 1 << 20);
  }

  public void stopConnectionOnWrongXnCode() {
    LogUtils.logTagged(getClass(),
        "stopConnectionWhenWrongXnCode stopConnection...................");
    clearBuffer();
    updateStateAndFlag(BlackboxState.HW_TURN_OFF, 8192);
  }

  public void handlePacket(BlackBoxFrame pkt) {
    BlackBoxBus.post(pkt);
  }

  /**
   * The payload is cast to TripStateEvent, so this case expects frames carrying one; the
   * confirmation echoes its stateCode before the frame is posted.
   */
  public void handleErrorPacket(BlackBoxFrame pkt) {
    TripStateEvent cmd = (TripStateEvent) pkt.payload;
    sendMessage(new TripStateConfirmCommand(cmd.stateCode));
    BlackBoxBus.post(pkt);
  }

  @Override
  public void onThreadFinished(ThreadStopReason reason, Object data) {
    LogUtils.logTagged(getClass(), "onFinishThreadSending.................");
    clearBuffer();
    this.connectionState.action = BlackboxState.HW_TURN_OFF;
    startAckOk = false;
  }

  public void handleAckPacket(BlackBoxFrame pkt) {
    sendMessage(new ConfirmEventCommand());
    BlackBoxBus.post(pkt);
  }

  @Override
  public synchronized Object parsePacket(byte[] data) {
    BlackBoxFrame pkt = this.unpacketize(data);
    if (pkt == null) {
      return null;
    }
    this.errorCount = 0;
    LogUtils.logBb(pkt);
    if (!this.validateAckStart(pkt)) {
      LogUtils.logDebug("Chưa nhận ackStart từ hộp đen");
      return null;
    } else {
      this.elapsedTime = 0L;
      this.lastReceiveTime = 0L;
      if (this.connectionState.action != BlackboxState.BLACKBOX_CONNECTED) {
        this.updateStateAndFlag(BlackboxState.BLACKBOX_CONNECTED, 1 << 6);
      }

      this.dispatchPacket(pkt);
      return pkt;
    }
  }// ---- Connection state ----

  public void stopServiceConnection() {
    LogUtils.logTagged(getClass(),
        "BlackBoxServiceConnection stopConnection...................");
    clearBuffer();
    updateState(BlackboxState.HW_TURN_OFF);
  }

  public void stopConnectionOnBlackBoxReset() {
    LogUtils.logTagged(getClass(),
        "stopConnectionWhenBlackBoxReset stopConnection...................");
    clearBuffer();
  }

  @Override
  public void clearBuffer() {
    // Nulling the queue makes sendMessage, sendPacket and sendBytes no-ops until a queue is
    // assigned again.
    messageQueue = null;
    connectStartTime = -1L;
    super.clearBuffer();
  }

  // ---- Timer tick ----

  public void processTime(long dt) throws FormulaException {
    // Worked example: with pingIntervalMs of 3000 and 300 ms ticks, the tenth tick brings
    // pingCounter to 3000, adds it to elapsedTime and resets it, so elapsedTime grows in whole
    // intervals.
    pingCounter = (int)(pingCounter + dt);
    if (pingCounter >= pingIntervalMs) {
      elapsedTime += pingCounter;
      // While connected, a ping goes out each interval until elapsedTime passes ackPingTimeoutMs
      // with no accepted frame; then the state drops to CONNECTING and the branches below take
      // over.
      if (connectionState.action == BlackboxState.BLACKBOX_CONNECTED) {
        if (elapsedTime > ackPingTimeoutMs) {
          elapsedTime = 0L;
          updateState(BlackboxState.BLACKBOX_CONNECTING);
        } else {
          sendPacket(packet);
        }
      } else if (elapsedTime > ackStartTimeoutMs) {
        elapsedTime = 0L;
        stopConnectionSafely();
        throw new FormulaException("Lỗi không nhận được bản tin ackStart");
      } else {
        startConnecting();
      }

      pingCounter = 0;
    }
  }

  @Override
  public void onTick(long dt) throws FormulaException {
    this.processTime(dt);
  }

  public ServiceCommand getConnectionState() {
    return connectionState;
  }

  // ---- State management ----

  protected void updateState(BlackboxState state) {
    // Keeps the current flags and changes only the action.
    updateStateAndFlag(state, connectionState.flags);
  }

  protected void updateStateAndFlag(BlackboxState state, int flag) {
    // Posts only on a real change, so repeating the same state and flag is silent; the posted
    // event is the shared connectionState object itself.
    if (connectionState.action != state || connectionState.flags != flag) {
      connectionState.action = state;
      connectionState.flags = flag;
      onStateChanged(connectionState);
    }
  }

  @Override
  public void onInvalidPacket(byte[] data) {
    LogUtils.logDebug("onChecksumError: dữ liệu không toàn vẹn");
    errorCount++;
  }

  protected void onStateChanged(ServiceCommand state) {
    BlackBoxBus.post(connectionState);
  }

  /**
   * Only logs; it prints the argument, not the retryCount field of the same name.
   */
  public void checkConnection(int retryCount) {
    AppLog.debug(
        new StringBuilder().append("BlackBoxServiceConnection checkBlackboxConnection:").append(
                connectionState.action).append(";").append(connectionState.flags).append(
                ";").append(
            lastReceiveTime).append(";").append(retryCount).toString());
  }

  public BlackboxState getState() {
    return connectionState.action;
  }

  /**
   * Throttles per policy, keyed by ordinal. For MAX_TIME_RESTART_CONNECT (3000 ms), a first call
   * at 1000 returns true and stores 1000. At 3500 the gap is 2500, which is not above 3000, so it
   * returns false. At 4001 the gap is 3001, so it returns true and stores 4001.
   */
  public boolean canRetry(ConnectRetryPolicy policy, long currentTime) {
    Long lastSent = this.lastSentTimes.get(policy.getIndex());
    if (lastSent == null) {
      this.lastSentTimes.put(policy.getIndex(), currentTime);
      return true;
    } else if (currentTime - lastSent > policy.getTimeout()) {
      this.lastSentTimes.put(policy.getIndex(), currentTime);
      return true;
    } else {
      return false;
    }
  }

  public void sendPacket(BlackBoxFrame pkt) {
    if (messageQueue != null) {
      messageQueue.enqueuePacket(pkt);
    }
  }

  /**
   * Dropped when there is no queue or when the command's listener reports shouldClose for this
   * service; otherwise it is wrapped in a new frame and enqueued.
   */
  public void sendMessage(AbstractRequest cmd) {
    if (messageQueue != null) {
      if (cmd.getListener() != null
          && cmd.getListener().shouldClose(service)) {
        return;
      }
      BlackBoxFrame pkt = new BlackBoxFrame();
      pkt.setContent(cmd);
      messageQueue.enqueuePacket(pkt);
    }
  }

  protected void updateStateFlag(int flags) {
    updateStateAndFlag(connectionState.action, flags);
  }

  public enum ConnectRetryPolicy {
    MAX_TIME_RESTART_CONNECT(3 * 1000),
    RESCAN_WITH_FAR_VEHICLE(10 * 1000);

    private long timeoutMs;

    ConnectRetryPolicy(long timeoutMs) {
      this.timeoutMs = timeoutMs;
    }

    public int getIndex() {
      return this.ordinal();
    }

    public long getTimeout() {
      return this.timeoutMs;
    }
  }

  /**
   * startConnecting resets both fields to false and -1 for each new handshake.
   */
  public static class HandshakeState {
    public boolean ackReceived;
    public int lastSequence = -1;

    public HandshakeState() {
    }
  }
}
