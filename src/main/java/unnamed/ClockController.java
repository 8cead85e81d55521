/*
 * Runs a clock trip from black box frames; onMessage handles only status packets (ordinal 4) and
 * trip state events (ordinal 9). A packet's speed is compared with trip.pendingCode as a booking
 * id to tell a new clock trip from an update, and accepted packets are scaled and passed to the
 * status handler. Runs of non-moving packets raise a no-customer dialog, conflicts end the trip
 * with a notice, and createStateHandler picks the pricing handler from the trip and the way type.
 */
package unnamed;

import androidx.annotation.StringRes;

import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.sdriver.main.common.ValueChecks;

public class ClockController extends TripStateController implements StopSignHandler {
    protected final int collapseDistance;
    protected SettingManager.TripFlagsConfig locationProvider;
    /**
     * Created on first use and reused; its pingInterval keeps the first flagValue it was given.
     */
    protected PingMessage mResetMsg;
    private BaseDialog clockDialog;
    /** Non-moving clock packets in a row. */
    protected int idleCount;

    public ClockController(MainActivity activity, ActivityHost host) {
        super(activity, host);
        locationProvider = SettingManager.getBlackboxStatusConfig();
        collapseDistance = activity.getIntegerRes(R.integer.ConfigModule_DISTANCE_COLLAPSE_TRIP);
    }

    @Override
    public <T> void onData(T data) {

    }


    @Override
    public synchronized void onMessage(BlackBoxFrame data) {
        // ordinals of the message command
        switch (data.type.ordinal()) {
            case 4:
                handleClockEvent(data);
                break;
            case 9:
                handleTripEvent(data);
                break;
        }
    }

    public SettingManager.TripFlagsConfig getLocationProvider() {
        return locationProvider;
    }

    @Override
    public void reset2() {

    }

    @Override
    public void start() {
        resetCounters();
    }

    private void handleTripEvent(BlackBoxFrame msg) {
        TripStateEvent data = (TripStateEvent) msg.payload;
        // reserved is saved as the book id in handleTrip, so an event with zero carries no trip
        // and is ignored.
        if (data.reserved == 0)
            return;
        dismissDialog();
        // An "on" event starts a trip; any other event is an update that applies only to the
        // matching trip.
        if (data.isOn()) {
            handleTrip(data);
        } else {
            applyTripUpdate(data);
        }
    }

    public PingMessage buildClockTrip(int flagValue) {
        if (mResetMsg == null) {
            mResetMsg = new PingMessage();
            mResetMsg.clockMode = PingMessage.ClockMode.CLOCK;
            mResetMsg.customerState = PingMessage.CustomerState.HAS_CUSTOMER;
            mResetMsg.pingInterval = flagValue;
        }
        return mResetMsg;
    }

    private void handleNewClock(StatusPacket ackPing) {
        // When isValid holds for the driver's stored booking id and the packet's id, the local
        // trip detail is reset and a conflict error is shown.
        if (ValueChecks.isValid(activity.getDriverUser().blackboxBookId, ackPing.speed)) {
            trip.getDetail().reset();
            callback.refresh();
            showError(activity, R.string.blackbox_conflict_trip_new_app_old_clock);
            return;
        }
        // With no pending trip, the packet's id is adopted and sent. If an app trip is already
        // pending and the box reports a non-zero id, the conflict ends the trip.
        if (trip.pendingCode <= 0) {
            trip.saveBookId(activity, ackPing.speed);
            sendClockUpdate(ackPing);
        } else if (ackPing.speed > 0) {
            finishAndNotify(Integer.valueOf(R.string.PassengerFragment_conflict_trip_new_clock_old_app));
        }
    }

    /**
     * Changes the caller's packet, so each packet must be sent only once: heading 5 becomes 300.
     */
    private void sendClockUpdate(StatusPacket ackPing) {
        // Scales in place: the box counts minutes, the meter seconds.
        ackPing.heading *= 60;
        getStatus().accepts(ackPing);
    }

    private void handleClockEvent(BlackBoxFrame msg) {
        StatusPacket ackPing = (StatusPacket) msg.payload;
        if (!ackPing.isMoving()) {
            // The check runs before the increment, so the dialog first appears on the seventh idle
            // packet in a row (count 6). It repeats until a moving packet or a click on the dialog
            // resets the count.
            if (idleCount > 5) {
                handleNoCustomer(ackPing);
            }
            idleCount++;
            return;
        }
        idleCount = 0;
        // speed is compared with the book id, so a different value is treated as a new clock trip.
        if (trip.pendingCode != ackPing.speed) {
            handleNewClock(ackPing);
            return;
        }
        handleClockStop(ackPing);
    }

    private void handleClockStop(StatusPacket ackPing) {
        // Updates only when either side has a trip id. Mode three also ends the trip with the stop
        // notice after the update.
        if (ackPing.speed > 0 || trip.pendingCode > 0) {
            sendClockUpdate(ackPing);

            if (ackPing.isModeThree())
                finishAndNotify(Integer.valueOf(R.string.PassengerFragment_clock_stop_wait));
        }
    }

    private void handleNoCustomer(StatusPacket ackPing) {
        // A pending app trip with an idle box ends the trip; otherwise the cached dialog is shown.
        if (trip.pendingCode > 0) {
            finishAndNotify(Integer.valueOf(R.string.passenger_blackbox_app_has_old_clock));
            return;
        }
        activity.showDialogInstance(createClockDialog(R.string.passenger_bb_local_no_customer_in_clock_alert));
    }

    private BaseDialog createClockDialog(@StringRes int msg) {
        // Built once, so later calls get the message from the first call; clicking it resets
        // idleCount.
        if (clockDialog == null) {
            clockDialog = new SimpleDialog.Builder()
                                  .setContent(Integer.valueOf(msg))
                                  .setOnClickListener(v -> idleCount = 0)
                                  .buildFor(activity);
        }
        return clockDialog;
    }

    @Override
    public boolean checkFlag(int flagValue) {
        // Sends the cached PingMessage through sendRequest, which returns false while the service
        // flags block requests.
        return activity.blackboxConnection.sendRequest(buildClockTrip(flagValue));
    }

    private void handleTrip(TripStateEvent data) {
        // Closes the no-customer dialog, using the id it reports, before starting the trip.
        if (clockDialog != null)
            activity.dismissDialogById(clockDialog.getInstanceCount());

        if (trip.pendingCode <= 0) {
            trip.saveBookId(activity, data.reserved);
            sendTimedClock(data.speed, data.distance, data.duration);
        } else
            finishAndNotify(Integer.valueOf(R.string.PassengerFragment_conflict_trip_new_clock_old_app));
    }

    private void applyTripUpdate(TripStateEvent data) {
        if (trip.pendingCode != data.reserved)
            return;
        sendTimedClock(data.speed, data.distance, data.duration);
        if (data.isStop() || data.isOff()) {
            finishAndNotify(Integer.valueOf(R.string.PassengerFragment_clock_stop_wait));
        }
    }

    /**
     * Callers pass the event's speed, distance and duration. They land in accuracy, altitude and
     * heading, and sendClockUpdate then multiplies heading by 60.
     */
    private void sendTimedClock(int distance, int price, int duration) {
        StatusPacket p = new StatusPacket();
        p.heading = duration;
        p.altitude = price;
        p.accuracy = distance;
        sendClockUpdate(p);
    }

    @Override
    public TripStateHandler createStateHandler() {
        WayType wayType = com.peltafen.sdriver.main.SessionManager.getInstance().getState();
        // A black box trip always gets TaxiMeter. Otherwise the way type decides only
        // when the clock is enabled, with NonePriceCalc as the fallback.
        return trip.isBlackBoxTrip() ? new TaxiMeter(callback) :
                       activity.isClockEnabled() ? wayType == WayType.CLOCK_TWO_WAY ? new WayStrategyHandler(callback) :
                                               wayType == WayType.TAXI_TWO_WAY ? new TaxiMeter(callback) :
                                                       wayType == WayType.CLOCK_MB ? new ClockMbHandler(callback) :
                                                               wayType == WayType.CLOCK ? new ClockHandler(callback) :
                                                                       new NonePriceCalc(callback) :
                                               new NonePriceCalc(callback);
    }

    @Override
    public Object sendCommand(StopSignType signType, Object flag) {
        return null;
    }
}
