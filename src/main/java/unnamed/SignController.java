/*
 * Routes black box frames to the object returned by getStatus and picks the trip state handler for
 * the current trip. onMessage sends the type with ordinal 2 to handleClockEvent, which passes the
 * AckStartMessage count as a factor, and ordinal 4 to handleTripEvent, which hands the
 * StatusPacket to the status. createStateHandler chooses a handler from the trip and the session
 * way type.
 */
package unnamed;

import com.peltafen.sdriver.main.MainActivity;

public class SignController extends ClockController {
  public SignController(MainActivity activity, Prioritized sessionState) {
    super(activity, sessionState);
  }

  private Prioritized getSessionState() {
    return (Prioritized) this.callback;
  }

  @Override
  public void onMessage(BlackBoxFrame message) {
    // dispatch on the position of the message type
    int ordinal = message.type.ordinal();
    // Any other type is dropped; each handler's payload cast depends on this ordinal-to-payload
    // mapping.
    if (ordinal != 2) {
      if (ordinal == 4) {
        handleTripEvent(message);
      }
    } else {
      handleClockEvent(message);
    }
  }

  public void handleClockEvent(BlackBoxFrame message) {
    AckStartMessage ack = (AckStartMessage) message.payload;
    // Only a BaseTripController status takes the factor; any other status ignores the ack.
    if (getStatus() instanceof BaseTripController) {
      ((BaseTripController) getStatus()).setFactor(ack.count);
    }
  }

  public synchronized void handleTripEvent(BlackBoxFrame message) {
    StatusPacket packet = (StatusPacket) message.payload;
    getStatus().accepts(packet);
  }

  @Override
  public PingMessage buildClockTrip(int timeoutInterval) {
    // Built once and then reused, so a later call with another interval still returns the first
    // interval.
    if (this.mResetMsg == null) {
      this.mResetMsg = new PingMessage();
      PingMessage state = this.mResetMsg;
      state.pingInterval = timeoutInterval;
      state.clockMode = PingMessage.ClockMode.NONE;
      state.customerState = PingMessage.CustomerState.HAS_CUSTOMER;
    }
    return this.mResetMsg;
  }

  @Override
  public TripStateHandler createStateHandler() {
    WayType wayType = com.peltafen.sdriver.main.SessionManager.getInstance().getState();
    // A black box trip gets TaxiMeter before the way type is checked; a null way type, or one
    // without GPS, gets NonePriceCalc.
    if (this.trip.isBlackBoxTrip()) {
      return new TaxiMeter(this.callback);
    }
    if (wayType != null && wayType.needsGps()) {
      return wayType == WayType.CAR_TWO_WAY ? new TwoWayFeeCalculator((Prioritized) this.callback)
          : wayType == WayType.BLACKBOX ? new BlackBoxTracker((Prioritized) this.callback)
          : wayType == WayType.SIGN_BLACKBOX ? new SignBlackBoxPricer((Prioritized) this.callback)
          : new GpsPriceCalculator((Prioritized) this.callback);
    } else {
      return new NonePriceCalc((Prioritized) this.callback);
    }
  }

  public void stopSign() {
    getStatus().execute(TripStateHandler.TripAction.STOP_SIGN, new Object[0]);
  }

  @Override
  public Object sendCommand(StopSignType action, Object obj) {
    if (action == StopSignType.STOP_SIGN) {
        stopSign();
    }
    // Returns true for every action, including those that do nothing.
    return true;
  }
}
