package unnamed;

/**
 * CONFIRM_EVENT_TRIP: confirms to the box the trip state code of an EVENT_STATE_TRIP.
 */
public class TripStateConfirmCommand extends AbstractRequest {

    @FieldIndex(index = 0)
    public byte stateCode;

    public TripStateConfirmCommand(byte stateCode) {
        this.stateCode = stateCode;
    }

    @Override
    public BlackBoxMessageType getType() {
        return BlackBoxMessageType.CONFIRM_EVENT_TRIP;
    }
}
