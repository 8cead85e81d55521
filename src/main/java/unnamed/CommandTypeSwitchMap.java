/*
 * Maps BlackBoxMessageType ordinals to switch case numbers: ACK_PING gets 1, all others stay 0.
 */
package unnamed;

class CommandTypeSwitchMap {

    static final int[] $SwitchMap$unnamed$PacketType = new int[BlackBoxMessageType.values().length];

    static {
        try {
            $SwitchMap$unnamed$PacketType[BlackBoxMessageType.ACK_PING.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
    }
}
