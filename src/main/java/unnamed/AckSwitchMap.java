package unnamed;

/**
 * Maps BlackBoxMessageType ordinals to case numbers 1 to 4, and every other type stays 0. Each catch
 * skips a constant that is absent at run time.
 */
class AckSwitchMap {

    static final int[] $SwitchMap$unnamed$BlackBoxMessageType
            = new int[BlackBoxMessageType.values().length];

    static {
        try {
            $SwitchMap$unnamed$BlackBoxMessageType[BlackBoxMessageType.ACK_START.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$unnamed$BlackBoxMessageType[BlackBoxMessageType.ACK_PING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$unnamed$BlackBoxMessageType[BlackBoxMessageType.EVENT_INFO.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$unnamed$BlackBoxMessageType[BlackBoxMessageType.EVENT_STATE_TRIP.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
    }
}
