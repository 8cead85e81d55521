package unnamed;

/**
 * Pricing for the CLOCK_MB way: the taxi meter's price, distance and wait time are taken as the
 * clock reports them, as for CLOCK.
 */
public class ClockMbHandler extends ClockHandler {

    public ClockMbHandler(ActivityHost host) {
        super(host);
    }

    @Override
    public WayType getType() {
        return WayType.CLOCK_MB;
    }
}
