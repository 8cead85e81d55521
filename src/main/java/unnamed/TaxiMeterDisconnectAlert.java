package unnamed;

import androidx.annotation.IntDef;

import com.google.android.gms.maps.model.LatLng;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class TaxiMeterDisconnectAlert extends BaseMessage {
    public static final int STATE_UNKNOWN = -1;
    public static final int STATE_NO = 0;
    public static final int STATE_YES = 1;

    /**
     * Source retention means the allowed values -1, 0 and 1 are checked only by build-time
     * tooling; any int is accepted at runtime.
     */
    @IntDef(value = {
            STATE_UNKNOWN,
            STATE_NO,
            STATE_YES
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface TaxiMeterDisconnectMarker {
    }

    @FieldIndex(index = 1)
    public LatLng location;

    @FieldIndex(index = 2)
    public long timestamp;

    @FieldIndex(index = 3)
    public LatLng destination;

    @FieldIndex(index = 4)
    public int distance;

    @FieldIndex(index = 5)
    public int status;

    @FieldIndex(index = 6)
    public long duration;

    @FieldIndex(index = 7)
    public String note;

    /**
     * Declared last but given index 0, so type comes first in field order.
     */
    @FieldIndex(index = 0)
    public int type;

    public TaxiMeterDisconnectAlert(@TaxiMeterDisconnectMarker int type) {
        this.type = type;
    }

    @Override
    public MessageType getAckType() {
        return MessageType.ACK_ALERT_DRIVER_DISCONNECT_TAXI_METER;
    }

    @Override
    public MessageType getType() {
        return MessageType.ALERT_DRIVER_DISCONNECT_TAXI_METER;
    }
}
