/*
 * Maps the integer type ids of black box frames to constants and, for incoming types, to the class
 * their payload is read into. BlackBoxFrame.parse turns a frame's id into a constant with fromCode
 * and reads the payload with getPayloadClass, and toBytes writes getId.
 */
package unnamed;

public enum BlackBoxMessageType {
    /**
     * Declaration order matters: BlackboxTripWatcher switches on ordinal, where 4 is ACK_PING and
     * 9 is EVENT_STATE_TRIP, so adding or moving a constant above them changes what those watchers
     * handle.
     */
    UNKNOW(-1),
    START_WORK(6700),
    ACK_START(7600, AckStartMessage.class),
    PING(6701),
    ACK_PING(7601, StatusPacket.class),
    INFO(6702),
    ACK_INFO(7602, AckMessage.class),
    EVENT_INFO(7603, DriverInfo.class),
    CONFIRM_EVENT(6703),
    EVENT_STATE_TRIP(7605, TripStateEvent.class),
    CONFIRM_EVENT_TRIP(6705),
    BLACKBOX_TRIP(6707),
    ACK_BLACKBOX_TRIP(7607, Packet.class),
    STOP_WORKING(6751),
    BLACKBOX_RESET(7606, BlackboxResetCommand.class);

    private int id;
    /**
     * Null for types built with the id-only constructor.
     */
    private Class<?> payloadClass;

    BlackBoxMessageType(int id) {
        this.id = id;
        this.payloadClass = null;
    }

    BlackBoxMessageType(int id, Class<?> payloadClass) {
        this.id = id;
        this.payloadClass = payloadClass;
    }

    public int getId() {
        return id;
    }

    public Class<?> getPayloadClass() {
        return payloadClass;
    }

    /**
     * Linear scan over all values. An unmatched code returns UNKNOW, never null, and code -1 also
     * maps to UNKNOW.
     */
    public static BlackBoxMessageType fromCode(int code) {
        BlackBoxMessageType[] values = BlackBoxMessageType.values();
        for (BlackBoxMessageType type : values) {
            if (code == type.id) {
                return type;
            }
        }

        return UNKNOW;
    }
}
