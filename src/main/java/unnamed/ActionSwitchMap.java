/*
 * Builds two lookup tables, indexed by enum ordinal, that give each listed constant a fixed case
 * number starting at 1. Constants that are not listed keep the default 0. Both arrays are filled
 * once, in the static initializer.
 */
package unnamed;

class ActionSwitchMap {
    /**
     * Sized by the number of TripEnd.EndReason constants, so every ordinal is a valid index.
     * MISS_CAR maps to 1 and DONE maps to 2.
     */
    static final int[] $SwitchMap$unnamed$TripResult$Status = new int[TripEnd.EndReason.values().length];
    static final int[] $SwitchMap$unnamed$MessageType;

    static {
        // Each assignment is wrapped so that a NoSuchFieldError for a missing constant leaves its
        // slot at 0 instead of failing class initialization.
        try {
            $SwitchMap$unnamed$TripResult$Status[TripEnd.EndReason.MISS_CAR.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$TripResult$Status[TripEnd.EndReason.DONE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        // Created here rather than at its declaration; it must exist before any of the assignments
        // below run.
        $SwitchMap$unnamed$MessageType = new int[MessageType.values().length];
        try {
            $SwitchMap$unnamed$MessageType[MessageType.CONFIRM_DONE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$MessageType[MessageType.OPERATOR_CANCEL.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$MessageType[MessageType.ACK_MISS_TRIP.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$MessageType[MessageType.MISS_CAR.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$MessageType[MessageType.OPERATOR_CONFIRM_DONE.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$MessageType[MessageType.ACK_DRIVER_CMD.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$MessageType[MessageType.OPERATOR_CMD.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$MessageType[MessageType.FORWARD_TEXT.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
    }
}
