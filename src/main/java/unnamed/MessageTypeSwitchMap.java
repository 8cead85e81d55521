/*
 * Builds a lookup from a BlackBoxMessageType ordinal to a case number, where EVENT_STATE_TRIP
 * gives 1, ACK_PING gives 2 and every other constant gives 0.
 */
package unnamed;

/**
 * Maps BlackBoxMessageType constants to switch case indexes.
 */
class MessageTypeSwitchMap {
    /**
     * Sized to the enum's constant count, so any ordinal is a valid index.
     */
    static final int[] $SwitchMap$unnamed$MessageType = new int[BlackBoxMessageType.values().length];

    static {
        // Each assignment has its own try, so a constant that cannot be resolved leaves only its
        // own entry at 0.
        try {
            $SwitchMap$unnamed$MessageType[BlackBoxMessageType.EVENT_STATE_TRIP.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$MessageType[BlackBoxMessageType.ACK_PING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
    }
}
