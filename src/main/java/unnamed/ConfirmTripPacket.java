/*
 * Confirm-trip message carrying an id, an accepted flag, a reason, a location and a code as
 * indexed fields, built through its Builder. It reports CONFIRM_TRIP as its type and
 * ACK_CONFIRM_TRIP as the acknowledgement it expects. Its id serves as the label. Each instance
 * has its own timeout, and the timeout action runs in the UI.
 */
package unnamed;

import com.google.android.gms.maps.model.LatLng;

public class ConfirmTripPacket extends BaseMessage implements Labeled {
    public static final int DEFAULT_TIMEOUT = 20;
    /**
     * Has no FieldIndex, unlike the indexed fields; it defaults to 20 seconds and the builder
     * overwrites it.
     */
    public int timeout = DEFAULT_TIMEOUT;
    @FieldIndex(index = 0)
    public String id;
    @FieldIndex(index = 1)
    public boolean accepted;
    @FieldIndex(index = 2)
    public byte reason;
    @FieldIndex(index = 3)
    public LatLng location;
    @FieldIndex(index = 4)
    public byte code;

    @Override
    public String getLabel() {
        return id;
    }

    @Override
    public MessageType getAckType() {
        return MessageType.ACK_CONFIRM_TRIP;
    }

    @Override
    public MessageType getType() {
        return MessageType.CONFIRM_TRIP;
    }

    @Override
    public int getTimeoutSeconds() {
        return timeout;
    }

    @Override
    public BaseMessage.Action getTimeoutAction() {
        return BaseMessage.Action.DO_IN_UI;
    }

    private ConfirmTripPacket(ConfirmTripPacket.Builder builder) {
        id = builder.id;
        accepted = builder.accepted;
        // The reason is stored as its enum ordinal, for example TIME_OUT becomes 2. setReason must
        // be called, because a null reason throws here when build runs.
        reason = (byte) builder.reason.ordinal();
        location = builder.location;
        // Narrowed to a byte, so only the low 8 bits are kept; for example, 300 becomes 44.
        code = (byte) builder.code;
        timeout = builder.timeout;
    }

    public static class Builder {
        private String id;
        private boolean accepted;
        public ConfirmTripPacket.Reason reason;
        private LatLng location;
        private int code;
        private int timeout = DEFAULT_TIMEOUT;

        public ConfirmTripPacket.Builder setReason(ConfirmTripPacket.Reason reason) {
            this.reason = reason;
            return this;
        }

        public ConfirmTripPacket.Builder setCode(int code) {
            this.code = code;
            return this;
        }

        public ConfirmTripPacket.Builder setLocation(LatLng location) {
            this.location = location;
            return this;
        }

        public ConfirmTripPacket.Builder setTimeout(int timeout) {
            this.timeout = timeout;
            return this;
        }

        public ConfirmTripPacket.Builder setId(String id) {
            this.id = id;
            return this;
        }

        public ConfirmTripPacket.Builder setAccepted(boolean accepted) {
            this.accepted = accepted;
            return this;
        }

        public ConfirmTripPacket build() {
            return new ConfirmTripPacket(this);
        }
    }

    /**
     * The declaration order fixes the values sent, from NONE = 0 to BUSY = 7, so reordering these
     * constants changes them.
     */
    public enum Reason {
        NONE,
        IN_TRIP,
        TIME_OUT,
        NOT_BLUETOOTH,
        SETTING,
        LOGOUT,
        MANUAL_TRIP,
        BUSY
    }
}
