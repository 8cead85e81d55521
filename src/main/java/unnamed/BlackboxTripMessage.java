package unnamed;

import android.renderscript.Element;

public class BlackboxTripMessage extends AbstractRequest {

    @FieldIndex
    public BlackboxTripState state;

    public BlackboxTripMessage(BlackboxTripState state) {
        this.state = state;
    }

    @Override
    public BbMessageType getType() {
        return BbMessageType.BLACKBOX_TRIP;
    }

    @Override
    public BbMessageType getResponse() {
        return BbMessageType.ACK_BLACKBOX_TRIP;
    }

    @EnumLength(length = Element.DataType.SIGNED_8)
    public enum BlackboxTripState {
        NONE,
        START,
        STOP_WAIT,
        END
    }
}
