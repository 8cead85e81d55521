package unnamed;

/**
 * Maps MessageType2 ordinals to case numbers 1 to 4, and every other type stays 0. Each catch
 * skips a constant that is absent at run time.
 */
class AckSwitchMap {

    static final int[] $SwitchMap$unnamed$MessageType2
            = new int[MessageType2.values().length];

    static {
        try {
            $SwitchMap$unnamed$MessageType2[MessageType2.ACK_START.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$unnamed$MessageType2[MessageType2.ACK_PING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$unnamed$MessageType2[MessageType2.EVENT_INFO.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$unnamed$MessageType2[MessageType2.EVENT_STATE_TRIP.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
    }
}
