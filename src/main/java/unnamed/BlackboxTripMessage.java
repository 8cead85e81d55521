package unnamed;

import android.renderscript.Element;

public class BlackboxTripMessage extends AbstractRequest {

    @FieldIndex
    public BlackboxTripState state;

    public BlackboxTripMessage(BlackboxTripState state) {
        this.state = state;
    }

    @Override
    public MessageType2 getType() {
        return MessageType2.BLACKBOX_TRIP;
    }

    @Override
    public MessageType2 getResponse() {
        return MessageType2.ACK_BLACKBOX_TRIP;
    }

    @DataTypeAnnotation(length = Element.DataType.SIGNED_8)
    public enum BlackboxTripState {
        NONE,
        START,
        STOP_WAIT,
        END
    }
}
