package unnamed;

import com.peltafen.sdriver.main.MainActivity;

public class SignController extends ClockController {
  public SignController(MainActivity activity, Prioritized sessionState) {
    super(activity, sessionState);
  }

  private Prioritized getSessionState() {
    return (Prioritized) this.prioritized;
  }

  /**
   * Routes by enum position: 2 goes to the clock handler, 4 to the trip handler, and anything else
   * is ignored. Reordering the enum changes this routing.
   */
  @Override
  public void handleEvent(Message3 message) {
    // dispatch on the position of the message type
    int ordinal = message.type.ordinal();
    if (ordinal != 2) {
      if (ordinal == 4) {
        handleTripEvent(message);
      }
    } else {
      handleClockEvent(message);
    }
  }

  public void handleClockEvent(Message3 message) {
    AckStartMessage ack = (AckStartMessage) message.payload;
    // The ack count is applied only when the returned controller is a BaseTripController.
    if (this.activity.dismissAllDialogsNow() instanceof BaseTripController) {
      ((BaseTripController) this.activity.dismissAllDialogsNow()).setFactor(ack.count);
    }
  }

  /**
   * Synchronized so status packets reach the state handler one at a time.
   */
  public synchronized void handleTripEvent(Message3 message) {
    StatusPacket packet = (StatusPacket) message.payload;
    getStateHandler().accepts(packet);
  }

  @Override
  public PingMessage buildClockTrip(int timeoutInterval) {
    // Built once and reused; timeoutInterval only takes effect on the first call.
    if (this.state == null) {
      this.state = new PingMessage();
      PingMessage state = this.state;
      state.pingInterval = timeoutInterval;
      state.clockMode = PingMessage.ClockMode.NONE;
      state.customerState = PingMessage.CustomerState.HAS_CUSTOMER;
    }
    return this.state;
  }

  @Override
  public TripStateHandler createStateHandler() {
    WayType wayType = this.appServices.getVehicleSettings().getWayType();
    if (this.activity.isBluetoothMode()) {
      return new BluetoothTripState(this.prioritized);
    }
    if (this.appServices.isWayTypeMode()) {
      return wayType == WayType.CAR_TWO_WAY ? new TwoWayFeeCalculator((Prioritized) this.prioritized)
          : wayType == WayType.BLACKBOX ? new BlackBoxTracker((Prioritized) this.prioritized)
          : wayType == WayType.SIGN_BLACKBOX ? new SignBlackBoxPricer((Prioritized) this.prioritized)
          : new GpsTracker((Prioritized) this.prioritized);
    } else {
      return new DefaultStateHandler((Prioritized) this.prioritized);
    }
  }

  public void stopSign() {
    getStateHandler().execute(TripStateHandler.TripAction.STOP_SIGN, new Object[0]);
  }

  @Override
  public Object sendCommand(CommandTarget.StopSignType action, Object obj) {
    if (action == CommandTarget.StopSignType.STOP_SIGN) {
        stopSign();
    }
    return true;
  }
}
