package unnamed;

/**
 * Maps BbMessageType ordinals to case numbers 1 to 4, and every other type stays 0. Each catch
 * skips a constant that is absent at run time.
 */
class AckSwitchMap {

    static final int[] $SwitchMap$unnamed$BbMessageType
            = new int[BbMessageType.values().length];

    static {
        try {
            $SwitchMap$unnamed$BbMessageType[BbMessageType.ACK_START.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$unnamed$BbMessageType[BbMessageType.ACK_PING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$unnamed$BbMessageType[BbMessageType.EVENT_INFO.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$unnamed$BbMessageType[BbMessageType.EVENT_STATE_TRIP.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
    }
}
