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
     * Always accepts. Distance is reset to zero, accuracy, altitude and heading are copied from
     * the packet, then the record is updated.
     */
    @Override
    public boolean accepts(StatusPacket packet) {
        segment.setLastAccuracy(packet.accuracy);
        segment.setAltitude(packet.altitude);
        segment.setHeading(packet.heading);
        segment.setDistance(0);
        segment.setFirstAccuracy(packet.accuracy);
        segmentRecord.update(segment);
        return true;
    }
}
