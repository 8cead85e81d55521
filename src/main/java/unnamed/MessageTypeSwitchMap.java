package unnamed;

/**
 * Maps MessageType constants to switch case indexes.
 */
class MessageTypeSwitchMap {
    /**
     * Slots default to 0, so any constant not listed here maps to 0.
     */
    static final int[] $SwitchMap$unnamed$MessageType = new int[MessageType.values().length];

    static {
        try {
            $SwitchMap$unnamed$MessageType[MessageType.EVENT_STATE_TRIP.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$MessageType[MessageType.ACK_PING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
    }
}
