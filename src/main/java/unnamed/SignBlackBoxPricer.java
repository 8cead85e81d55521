/*
 * Prices a trip from odometer readings in status packets, using a SignalProcessor to decide which
 * packets count. Accepted packets update the inherited time span and distance. matches compares
 * the newest packet with the processor's last signal and adds either stopped time or scaled
 * distance before recalculating. STOP_SIGN actions go to the processor, and all other actions go
 * to the inherited calculator.
 */
package unnamed;

import android.location.Location;

public class SignBlackBoxPricer extends PriceCalculator {
    protected float pendingDistance;
    protected long stopDuration;
    private SignalProcessor calculator2;

    public SignBlackBoxPricer(Prioritized prioritized) {
        super(prioritized);
        StatusPacket statusPacket = null;
        // Seeds the processor with the distance and timestamp already held, so an existing reading
        // becomes its starting point; with no distance it starts empty.
        if (getDistance() > 0) {
            statusPacket = new StatusPacket();
            statusPacket.odometer = getDistance();
            statusPacket.timeMillis = getTimestamp();
        }
        this.calculator2 = new SignalProcessor(this, statusPacket);
    }

    @Override
    public synchronized boolean accepts(StatusPacket statusPacket) {
        // The super call's result is ignored; only the processor's verdict decides whether the
        // packet is applied and what is returned.
        super.accepts(statusPacket);
        boolean runCalc = this.calculator2.processSignal(statusPacket);
        if (runCalc) {
            setTimeSpan(statusPacket.timeMillis);
            setDistance(statusPacket.odometer);
            applyPacket(statusPacket);
        }
        return runCalc;
    }

    @Override
    public WayType getType() {
        return WayType.SIGN_BLACKBOX;
    }

    public void resetState() {
        this.calculator2.clearLastSignal();
    }

    @Override
    public Object execute(TripStateHandler.TripAction action, Object... params) {
        if (action == TripStateHandler.TripAction.STOP_SIGN) {
            return this.calculator2.reset();
        }
        return this.calculator.execute(action, params);
    }

    @Override
    public boolean matches(Object obj) {
        sendRequest(new Converter<StatusPacket, Boolean>() {
            @Override
            public Boolean convert(StatusPacket currentAckPing) {
                if (calculator2.getLastSignal() == null) {
                    LogUtils.logDebug("CalcPriceBySignBlackBox finish currentAckPing = null");
                    return true;
                }
                long deltaTime = currentAckPing.timeMillis
                        - calculator2.getLastSignal().timeMillis;
                float deltaXung = currentAckPing.odometer - calculator2.getLastSignal().odometer;
                // A falling odometer ends the converter without recalculating, but it still
                // returns true.
                if (deltaXung < 0) {
                    LogUtils.logDebug("CalcPriceBySignBlackBox finish deltaXung + " + deltaXung);
                    return true;
                }
                // Zero movement counts as stopped time: for example, packets 3000 apart in
                // timeMillis give toSeconds(3000) as the duration. Any movement is scaled instead
                // and truncated to int.
                if (deltaXung == 0) {
                    currentAckPing.duration = FareCalculator.toSeconds(deltaTime);
                    stopDuration = 0;
                } else {
                    setDistance(currentAckPing.odometer);
                    currentAckPing.distance = (int) scaleByFactor(deltaXung);
                    pendingDistance = 0;
                }
                resetAndCalc(currentAckPing);
                return true;
            }
        });
        return true;
    }

    @Override
    public boolean isNearLocation(Location location) {
        return false;
    }

    @Override
    public boolean isActive() {
        return true;
    }
}
