/*
 * Maps numeric codes to message constants. Each constant carries a connection category, an
 * optional response class, a key mode and a retriable flag. Constants with 62xx codes carry no
 * response class, and every 26xx constant names one. fromId turns a received code back into a
 * constant and falls back to UNKNOW; the getters read each attribute.
 */
package unnamed;

public enum MessageType {
    /**
     * Built by the one-argument constructor, so it has code -1, NONE, no response class,
     * SESSION_KEY and is not retriable; fromId also returns it for any code that matches nothing.
     */
    UNKNOW(-1),
    /**
     * Only this entry, RELOGIN, ACK_LOGIN and ACK_RELOGIN use CONNECTION, and all four use
     * NOT_SESSION_KEY.
     */
    DRIVER_LOGIN(6200, ConnectionType.CONNECTION, null, KeyMode.NOT_SESSION_KEY),
    UPDATE_STATE(6201, ConnectionType.LOOPER, null, KeyMode.SESSION_KEY),
    /**
     * A trailing true sets retriable; entries without it get false through the four-argument
     * constructor.
     */
    CONFIRM_TRIP(6202, ConnectionType.NONE, null, KeyMode.SESSION_KEY, true), //RETRIABLE
    INVITE(6203, ConnectionType.NONE, null, KeyMode.SESSION_KEY, true), //RETRIABLE
    CATCHED_USER(6204, ConnectionType.NONE, null, KeyMode.SESSION_KEY, true), //RETRIABLE
    ACK_NEW_TRIP(6205, ConnectionType.NONE, null, KeyMode.SESSION_KEY, true), //RETRIABLE
    DONE(6207, ConnectionType.NONE, null, KeyMode.SESSION_KEY, true), //RETRIABLE
    ACK_CONFIRM_DONE(6208, ConnectionType.NONE, null, KeyMode.SESSION_KEY),
    DRIVER_INIT_TRIP(6209, ConnectionType.NONE, null, KeyMode.SESSION_KEY, true), //RETRIABLE
    DRIVER_CMD(6213, ConnectionType.NONE, null, KeyMode.SESSION_KEY),
    CREATE_GUEST_BOOK(6220, ConnectionType.NONE, null, KeyMode.SESSION_KEY),
    ALERT_SOS(6221, ConnectionType.NONE, null, KeyMode.SESSION_KEY),
    CONFIRM_REMOVE_BOOK(6223, ConnectionType.NONE, null, KeyMode.SESSION_KEY, true), //RETRIABLE
    UPDATE_LINEUP_STATE(6230, ConnectionType.LOOPER, null, KeyMode.SESSION_KEY),
    DRIVER_GONE(6243, ConnectionType.NONE, null, KeyMode.SESSION_KEY),
    ALERT_FAR_VEHICLE_CLIENT(6245, ConnectionType.NONE, null, KeyMode.SESSION_KEY),
    ALERT_DRIVER_DISCONNECT_TAXI_METER(6246, ConnectionType.NONE, null, KeyMode.SESSION_KEY),
    RESET_SOURCE(6280, ConnectionType.NONE, null, KeyMode.SESSION_KEY, true), //RETRIABLE
    /**
     * This entry and ACK_LOGOUT are the only INTERRUPT_CONNECTION entries, and both use
     * NOT_SESSION_KEY.
     */
    DRIVER_LOGOUT(6296, ConnectionType.INTERRUPT_CONNECTION, null, KeyMode.NOT_SESSION_KEY),
    RELOGIN(6297, ConnectionType.CONNECTION, null, KeyMode.NOT_SESSION_KEY),
    MISS_TRIP(6298, ConnectionType.NONE, null, KeyMode.SESSION_KEY, true), //RETRIABLE
    DRIVER_CANCEL(6299, ConnectionType.NONE, null, KeyMode.SESSION_KEY, true), //RETRIABLE
    /**
     * From here on, codes are in the 26xx range; many share their last two digits with a 62xx
     * entry above, for example 6201 UPDATE_STATE and 2601 ACK_UPDATE_STATE.
     */
    ACK_LOGIN(2600, ConnectionType.CONNECTION, LoginResponse.class, KeyMode.NOT_SESSION_KEY),
    ACK_UPDATE_STATE(2601, ConnectionType.LOOPER, CommandData.class, KeyMode.SESSION_KEY),
    NEW_TRIP(2602, ConnectionType.NONE, TripBooking.class, KeyMode.SESSION_KEY, true), //RETRIABLE
    ACK_CONFIRM_TRIP(2603, ConnectionType.NONE, AckConfirmTrip.class, KeyMode.SESSION_KEY, true), //RETRIABLE
    CONFIRM_DONE(2607, ConnectionType.NONE, FlaggedText.class, KeyMode.SESSION_KEY, true), //RETRIABLE
    ACK_DRIVER_INIT_TRIP(2609, ConnectionType.NONE, DataRecord.class, KeyMode.SESSION_KEY, true), //RETRIABLE
    ACK_DRIVER_CANCEL(2610, ConnectionType.NONE, LabeledFlag.class, KeyMode.SESSION_KEY, true), //RETRIABLE
    OPERATOR_CMD(2612, ConnectionType.NONE, JsonPayload.class, KeyMode.SESSION_KEY),
    SEND_NEWS(2613, ConnectionType.NONE, NotifyMessage.class, KeyMode.SESSION_KEY),
    ACK_DRIVER_CMD(2614, ConnectionType.NONE, CommandAck.class, KeyMode.SESSION_KEY),
    ACK_CREATE_GUEST_BOOK(2620, ConnectionType.NONE, AckCreateGuestBook.class, KeyMode.SESSION_KEY),
    ACK_ALERT_SOS(2621, ConnectionType.NONE, AlertMessage.class, KeyMode.SESSION_KEY),
    REMOVE_BOOK(2623, ConnectionType.NONE, StringPair.class, KeyMode.SESSION_KEY),
    ACK_UPDATE_LINEUP_STATE(2630, ConnectionType.LOOPER, ItemListMessage.class, KeyMode.SESSION_KEY),
    FORWARD_TEXT(2642, ConnectionType.NONE, TextMessage.class, KeyMode.SESSION_KEY),
    OPERATOR_CATCHED(2643, ConnectionType.NONE, OperatorCatched.class, KeyMode.SESSION_KEY, true), //RETRIABLE
    ACK_DRIVER_GONE(2644, ConnectionType.NONE, AckDriverGone.class, KeyMode.SESSION_KEY, true), //RETRIABLE
    ACK_ALERT_FAR_VEHICLE_CLIENT(2645, ConnectionType.NONE, AckAlertFarVehicle.class, KeyMode.SESSION_KEY),
    ACK_ALERT_DRIVER_DISCONNECT_TAXI_METER(2646, ConnectionType.NONE, AckAlertDisconnect.class, KeyMode.SESSION_KEY),
    ACK_INVITE(2647, ConnectionType.NONE, TripInfo.class, KeyMode.SESSION_KEY, true), //RETRIABLE
    ACK_RESET_SOURCE(2680, ConnectionType.NONE, AckResetSource.class, KeyMode.SESSION_KEY),
    AROUND_TRIP(2681, ConnectionType.LOOPER, LocationRecord.class, KeyMode.SESSION_KEY),
    OPERATOR_CONFIRM_DONE(2691, ConnectionType.NONE, TripEnd.class, KeyMode.SESSION_KEY),
    REQUEST_SEND_LOG(2692, ConnectionType.NONE, CommandPacket.class, KeyMode.SESSION_KEY),
    /**
     * The only entry that pairs NONE with NOT_SESSION_KEY.
     */
    INVOKE_RELOGIN(2693, ConnectionType.NONE, ReloginRequest.class, KeyMode.NOT_SESSION_KEY),
    ACK_MISS_TRIP(2694, ConnectionType.NONE, SimpleResponse.class, KeyMode.SESSION_KEY),
    MISS_CAR(2695, ConnectionType.NONE, CodeItem.class, KeyMode.SESSION_KEY),
    ACK_LOGOUT(2696, ConnectionType.INTERRUPT_CONNECTION, Flag.class, KeyMode.NOT_SESSION_KEY),
    OPERATOR_LOGOUT(2697, ConnectionType.NONE, DeviceSettings.class, KeyMode.SESSION_KEY),
    ACK_RELOGIN(2698, ConnectionType.CONNECTION, ReloginPacket.class, KeyMode.NOT_SESSION_KEY),
    OPERATOR_CANCEL(2699, ConnectionType.NONE, UserAccount.class, KeyMode.SESSION_KEY, true), //RETRIABLE
    ;

    /**
     * Set only in the five-argument constructor, to which each shorter constructor delegates.
     */
    private int code;
    private ConnectionType connection;
    private Class<?> responseClass;
    /**
     * These initialisers run before the five-argument constructor's body, which overwrites them,
     * so each constant's values come from its own arguments.
     */
    private KeyMode session = KeyMode.SESSION_KEY;
    private boolean retriable = false;

    /**
     * Shorter constructors default omitted arguments to NONE, no response class, SESSION_KEY and
     * not retriable.
     */
    MessageType(int code) {
        this(code, ConnectionType.NONE, null, KeyMode.SESSION_KEY, false);
    }

    MessageType(int code, ConnectionType connection) {
        this(code, connection, null, KeyMode.SESSION_KEY, false);
    }

    MessageType(int code, ConnectionType connection, Class<?> responseClass) {
        this(code, connection, responseClass, KeyMode.SESSION_KEY, false);
    }

    MessageType(int code, ConnectionType connection, Class<?> responseClass, KeyMode session) {
        this(code, connection, responseClass, session, false);
    }

    MessageType(
            int code, ConnectionType connection, Class<?> responseClass, KeyMode session, boolean retriable) {
        this.code = code;
        this.connection = connection;
        this.responseClass = responseClass;
        this.session = session;
        this.retriable = retriable;
    }

    /**
     * Scans a fresh values() array in order and returns the first constant with a matching code,
     * so codes must stay unique or a later duplicate is never returned. For example, 2601 gives
     * ACK_UPDATE_STATE, 9999 gives UNKNOW, and -1 gives UNKNOW through its own code.
     */
    public static MessageType fromId(int code) {
        MessageType[] values = MessageType.values();
        for (MessageType type : values) {
            if (code == type.code) {
                return type;
            }
        }
        return UNKNOW;
    }

    public KeyMode getSession() {
        return session;
    }

    public ConnectionType getConnectionType() {
        return connection;
    }

    /**
     * Null for UNKNOW and for every 62xx constant.
     */
    public Class<?> getResponseClass() {
        return responseClass;
    }

    public boolean isRetriable() {
        return retriable;
    }

    public int getId() {
        return code;
    }

    /**
     * Category each message type is tagged with, read through getConnectionType().
     */
    public enum ConnectionType {
        NONE,
        CONNECTION,
        MAINTAIN_CONNECTION,
        INTERRUPT_CONNECTION,
        /**
         * Tags UPDATE_STATE, UPDATE_LINEUP_STATE, ACK_UPDATE_STATE, ACK_UPDATE_LINEUP_STATE and
         * AROUND_TRIP.
         */
        LOOPER,
    }

}
