/*
 * Maps BlackBoxMessageType ordinals for use in a switch: ACK_PING to 1 and EVENT_STATE_TRIP to 2,
 * with every other type left at 0. Each catch skips a constant that is absent at run time.
 */
package unnamed;

class PingTripSwitchMap {

    static final int[] $SwitchMap$unnamed$BlackBoxMessageType
            = new int[BlackBoxMessageType.values().length];

    static {
        try {
            $SwitchMap$unnamed$BlackBoxMessageType[BlackBoxMessageType.ACK_PING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$unnamed$BlackBoxMessageType[BlackBoxMessageType.EVENT_STATE_TRIP.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
    }
}
