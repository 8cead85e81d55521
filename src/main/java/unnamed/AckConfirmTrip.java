package unnamed;

/**
 * ACK_CONFIRM_TRIP: the operator's answer to the driver's ConfirmTripPacket for the trip label,
 * with a status and, at times, a text to show.
 */
public class AckConfirmTrip implements Labeled {

    /**
     * Read by ordinal from statusCode; an unknown code reads as NOT_SELECTED.
     */
    public enum Status {
        NOT_SELECTED(R.string.confirm_trip_not_selected),
        SELECTED(R.string.confirm_trip_selected),
        CANCEL_SUCCESSFUL(R.string.operator_cancel_title);

        private final int stringRes;

        Status(int stringRes) {
            this.stringRes = stringRes;
        }

        public int getStringRes() {
            return stringRes;
        }
    }

    @FieldIndex(index = 0)
    public String label;

    @FieldIndex(index = 1)
    public int statusCode;

    @FieldIndex(index = 2)
    public String message;

    @Override
    public String getLabel() {
        return label;
    }
}
