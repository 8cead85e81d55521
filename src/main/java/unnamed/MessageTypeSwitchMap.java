package unnamed;

/**
 * Maps MessageType2 constants to switch case indexes.
 */
class MessageTypeSwitchMap {
    /**
     * Slots default to 0, so any constant not listed here maps to 0.
     */
    static final int[] $SwitchMap$unnamed$MessageType = new int[MessageType2.values().length];

    static {
        try {
            $SwitchMap$unnamed$MessageType[MessageType2.EVENT_STATE_TRIP.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$MessageType[MessageType2.ACK_PING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
    }
}
