/*
 * Builds, once at class load, a table from MessageType ordinal to switch cases 1 to 3 for three
 * types. Any other type maps to 0, and a constant missing at run time is skipped.
 */
package unnamed;

/** Maps MessageType ordinals to the case numbers of a switch. */
class RequestTypeSwitchMap {
    static final int[] messageTypeOrdinals = 
        new int[MessageType.values().length];
    static {
        try {
            messageTypeOrdinals[MessageType.ACK_CONFIRM_TRIP.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            messageTypeOrdinals[MessageType.OPERATOR_CANCEL.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            messageTypeOrdinals[MessageType.CONFIRM_TRIP.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
