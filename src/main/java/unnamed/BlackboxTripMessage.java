/*
 * Request that carries a blackbox trip state; it is typed BLACKBOX_TRIP and answered by
 * ACK_BLACKBOX_TRIP.
 */
package unnamed;

import android.renderscript.Element;

public class BlackboxTripMessage extends AbstractRequest {

    @FieldIndex
    public BlackboxTripState state;

    public BlackboxTripMessage(BlackboxTripState state) {
        this.state = state;
    }

    @Override
    public BlackBoxMessageType getType() {
        return BlackBoxMessageType.BLACKBOX_TRIP;
    }

    @Override
    public BlackBoxMessageType getResponse() {
        return BlackBoxMessageType.ACK_BLACKBOX_TRIP;
    }

    /**
     * Its DataTypeAnnotation gives SIGNED_8 as the length of the encoded state.
     */
    @DataTypeAnnotation(length = Element.DataType.SIGNED_8)
    public enum BlackboxTripState {
        NONE,
        START,
        STOP_WAIT,
        END
    }
}
