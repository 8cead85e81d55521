/*
 * Wait-state handler for a manual trip. It ignores status, trip state, driver info and ack events,
 * and answers pings with one cached message. On ACK_PING frames it keeps the latest status packet
 * and feeds the frame to a float input handler, whose callback starts a manual trip with the
 * entered value.
 */
package unnamed;

import com.peltafen.sdriver.main.manualtrip.ManualTripFragment;
import com.peltafen.sdriver.main.wait.WaitStateHandler;

public class ManualTripHandler extends WaitStateHandler {

    private FloatInputHandler distanceHandler;

    private StatusPacket lastSample;

    public ManualTripHandler(DriverTripWaitFragment fragment) {
        super(fragment.getMainActivity());
    }

    @Override
    public void onStatus(BlackBoxFrame message) {

    }

    @Override
    public PingMessage createPingMessage(int pingInterval) {
        // Built once; later calls return the same message, so only the first pingInterval is kept.
        if (tripInfo == null) {
            tripInfo = new PingMessage();
            tripInfo.pingInterval = pingInterval;
            tripInfo.clockMode = PingMessage.ClockMode.NONE;
            tripInfo.customerState = PingMessage.CustomerState.NO_CUSTOMER;
        }

        return tripInfo;
    }

    @Override
    public void onMessage(BlackBoxFrame message) {
        // The wait screen passes on every box message; only status packets carry the trip to start.
        if (message.type != BlackBoxMessageType.ACK_PING) { super.onMessage(message); return; }
        lastSample = (StatusPacket) message.payload;
        if (distanceHandler == null) {
            // Created once. The callback reads the lastSample field when it fires, so the speed
            // comes from the newest packet, not from the one seen at creation.
            distanceHandler = new FloatInputHandler((Float value) -> {
                activity.getPresenter().startManualTrip(new ManualTripFragment
                        .ManualTripInput(true, lastSample.speed, value.floatValue(), AppConfig.getInstance().lastLatLng));
                return true;
            });
        }
        distanceHandler.handle(message);
    }

    @Override
    public void onTripState(BlackBoxFrame message) {

    }

    @Override
    public void onDriverInfo(BlackBoxFrame message) {

    }

    @Override
    public void onAck(AckMessage message) {

    }
}
