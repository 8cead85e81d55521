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
     * Source retention only, so the constraint is a lint check and nothing is checked at runtime.
     */
    @IntDef(value = {
            STATE_UNKNOWN,
            STATE_NO,
            STATE_YES
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface TaxiMeterDisconnectMarker {
    }

    @PacketField(index = 1)
    public LatLng location;

    @PacketField(index = 2)
    public long timestamp;

    @PacketField(index = 3)
    public LatLng destination;

    @PacketField(index = 4)
    public int distance;

    @PacketField(index = 5)
    public int status;

    @PacketField(index = 6)
    public long duration;

    @PacketField(index = 7)
    public String note;

    /**
     * type takes index 0 even though it is declared last, so the index, not the declaration order,
     * gives its position.
     */
    @PacketField(index = 0)
    public int type;

    /**
     * Only type is set; every other field stays null or 0 until it is assigned.
     */
    public TaxiMeterDisconnectAlert(@TaxiMeterDisconnectMarker int type) {
        this.type = type;
    }

    @Override
    public CommandType getAckCommand() {
        return CommandType.ACK_ALERT_DRIVER_DISCONNECT_TAXI_METER;
    }

    @Override
    public CommandType getCommand() {
        return CommandType.ALERT_DRIVER_DISCONNECT_TAXI_METER;
    }
}
