package unnamed;

public class ClockHandler extends AbstractBlackboxFinishAction {

    public ClockHandler(ActivityHost host) {
        // Always operates on the first segment of the current trip record.
        super(host, host.getTrip().getSegmentRecord().getFirstSegment());
    }

    @Override
    public WayType getType() {
        return WayType.CLOCK;
    }

    /**
     * Always accepts. Wait points are reset to zero, price, distance and wait time are copied
     * from the packet, then the host shows the segment.
     */
    @Override
    public boolean accepts(StatusPacket packet) {
        counts.setEndPoint(packet.accuracy);
        counts.setEndDistance(packet.altitude);
        counts.setEndWaitTime(packet.heading);
        counts.setEndWaitPoints(0);
        counts.setCostPoint(packet.accuracy);
        host.updateTripSegment(counts);
        return true;
    }
}
