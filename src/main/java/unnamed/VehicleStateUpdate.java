/*
 * Builds the UPDATE_STATE message describing the vehicle. update copies location, connection and
 * provider values, packs driver, trip and network conditions into the stateFlags bit field, then
 * refreshes the trip figures. updateFromPing separately copies status-packet values. Each flag's
 * position and width come from VehicleStateFlag, and setFlag and setFlagValue write them through
 * BitFlags. Trip figures survive calls that leave them untouched and are cleared only when no trip
 * is given.
 */
package unnamed;

import com.peltafen.base.net.NetBroadcastReceiver;
import com.peltafen.sdriver.main.DriverStateStore;
import com.peltafen.sdriver.main.common.VehicleProximityTracker;
import com.google.android.gms.maps.model.LatLng;

public class VehicleStateUpdate extends BaseMessage {
    @FieldIndex(index = 1)
    public short locationSource = 0;


    /**
     * Has no explicit index, so this field takes the annotation's default index value.
     */
    @FieldIndex
    public LatLng location = new LatLng(0, 0);
    /**
     * Set from DriverStateStore.getConnectionType() by update; the same value decides GPS_OFF.
     */
    @FieldIndex(index = 2)
    public short networkType = 0;

    @FieldIndex(index = 3)
    public int stateFlags;
    /**
     * Starts as the MOBILE terminal ordinal and becomes appConfig.providerType after update.
     */
    @FieldIndex(index = 4)
    public byte gpsFlag;

    @FieldIndex(index = 5)
    public String lastAddress;

    @FieldIndex(index = 6)
    public float totalDistance;
    @FieldIndex(index = 7)
    public float waitTime;

    @FieldIndex(index = 8)
    public float startValue;


    @FieldIndex(index = 9)
    public float extraValue;

    @FieldIndex(index = 10)
    public int tripCount;

    @FieldIndex(index = 11)
    public short speedLimit;

    @FieldIndex(index = 12)
    public byte statusCode;

    @FieldIndex(index = 13)
    public int sequenceNumber;


    /**
     * Offsets and widths fit in a 32-bit int without overlap: CAUGHT_USER uses bits 0–1,
     * UNIT_SOURCE 4–7, BB_LOCAL_CONNECTION 20–22 and CALC_MONEY_TYPE 27–30. Bits 2, 16 and 31
     * belong to no flag.
     */
    public enum VehicleStateFlag implements BitFlags.BitFlag {
        CAUGHT_USER(0, 2),
        GPS_OFF(3),
        UNIT_SOURCE(4, 4),
        BB_LOCAL_GUEST(8, 2),
        READY_WORK(10),
        FAR_VEHICLE(11),
        READY_RECV_TRIP(12),
        GOING(13),
        RECV_CITY(14, 1),
        AIRPORT_VEHICLE_TYPE(15, 1),
        LOGOUT(17),
        BB_GUEST(18, 2),
        BB_LOCAL_CONNECTION(20, 3),
        NETWORK_TYPE(23, 2),
        LOCATION_SOURCE(25),
        IS_MONEY_LOCATION(26),
        CALC_MONEY_TYPE(27, 4);

        public int bitOffset;
        public int bitWidth = 1;

        @Override
        public int getBitWidth() {
            return bitWidth;
        }

        @Override
        public int getBitOffset() {
            return bitOffset;
        }

        VehicleStateFlag(int bitOffset, int bitWidth) {
            this.bitOffset = bitOffset;
            this.bitWidth = bitWidth;
        }

        VehicleStateFlag(int bitOffset) {
            this.bitOffset = bitOffset;
            this.bitWidth = 1;
        }
    }

    public VehicleStateUpdate() {
        super();
        locationSource = 0;
        stateFlags = 0;
        networkType = 0;
        gpsFlag = (byte) TerminalType.MOBILE.ordinal();
    }

    /**
     * Callers must pass non-null appConfig and user. trip may be null, which switches to the idle
     * flags READY_RECV_TRIP and FAR_VEHICLE instead of the trip flags.
     */
    private synchronized void updateFlags(AppConfig appConfig, DriverState trip, User user) {
        // Clearing first means any flag not written in this call ends at zero rather than keeping
        // a stale value.
        stateFlags = 0;
        int guestState = DriverStateStore.getGuestState();
        if (trip != null) {
            // 3 is binary 11, the largest value CAUGHT_USER's two bits hold; an unstarted trip
            // writes 0.
            setFlagValue(VehicleStateFlag.CAUGHT_USER, trip.hasStarted() ? 3 : 0);
            setFlag(VehicleStateFlag.READY_RECV_TRIP, false);
            setFlag(VehicleStateFlag.GOING, trip.isGoing());
            setFlagValue(VehicleStateFlag.UNIT_SOURCE, trip.role.ordinal());
            // Without trip detail, CALC_MONEY_TYPE stays zero from the reset above.
            if (trip.getDetail() != null)
                setFlagValue(VehicleStateFlag.CALC_MONEY_TYPE, trip.getDetail().getType().ordinal());
        } else {
            // Example: an active, online user whose guest state is not HAS_GUEST sets
            // READY_RECV_TRIP to 1; if any one condition fails, it stays 0.
            boolean isReadyRecvGuest = user.isActive() && user.isOnline() && (guestState != DriverStateStore.GuestState.HAS_GUEST.ordinal());
            setFlag(VehicleStateFlag.READY_RECV_TRIP, isReadyRecvGuest);
            setFlag(VehicleStateFlag.FAR_VEHICLE, VehicleProximityTracker.hasStatus());
        }
        setFlag(VehicleStateFlag.READY_WORK, user.isActive());
        setFlag(VehicleStateFlag.RECV_CITY, user.isRecvCity);
        setFlagValue(VehicleStateFlag.AIRPORT_VEHICLE_TYPE, user.airportVehicleType);
        // Connection types 0, 1 and 2 mark GPS as off; 3 and above leave the bit clear.
        setFlag(VehicleStateFlag.GPS_OFF, DriverStateStore.getConnectionType() < 3);
        setFlag(VehicleStateFlag.LOGOUT, user.loggedOut);
        setFlagValue(VehicleStateFlag.BB_LOCAL_GUEST, DriverStateStore.getGuestLevel());
        setFlagValue(VehicleStateFlag.BB_GUEST, guestState);
        setFlagValue(VehicleStateFlag.BB_LOCAL_CONNECTION, DriverStateStore.getBlackboxState());
        NetBroadcastReceiver.NetworkType networkType = appConfig.netType;
        // UNKNOW is reported as GSM, so NETWORK_TYPE never carries the UNKNOW ordinal.
        if (networkType == NetBroadcastReceiver.NetworkType.UNKNOW) {
            networkType = NetBroadcastReceiver.NetworkType.GSM;
        }
        setFlagValue(VehicleStateFlag.NETWORK_TYPE, networkType.ordinal());
        setFlagValue(VehicleStateFlag.LOCATION_SOURCE, appConfig.providerType);
        setFlag(VehicleStateFlag.IS_MONEY_LOCATION, appConfig.forced);
    }

    private void clearTripInfo() {
        lastAddress = null;
        totalDistance = 0;
        startValue = 0;
        extraValue = 0;
        waitTime = 0;
    }

    /**
     * Tính toán lại dữ liệu trạng thái phương tiện dựa trên dữ liệu cấu hình ứng dụng, chuyến đi hiện tại và người dùng.
     *
     * @param appConfig Cấu hình ứng dụng (yêu cầu).
     * @param trip      Chuyến đi hiện tại (có thể là {@code null}).
     * @param user      Người dùng hiện tại (yêu cầu).
     */
    public void update(AppConfig appConfig, DriverState trip, User user) {
        location = appConfig.lastLatLng;
        networkType = (short) DriverStateStore.getConnectionType();
        locationSource = (short) appConfig.getSpeed();
        gpsFlag = (byte) appConfig.providerType;

        // Flags are rebuilt from scratch on each call, while updateTrip may keep earlier trip
        // figures.
        updateFlags(appConfig, trip, user);
        updateTrip(trip);
    }

    @Override
    public MessageType getType() {
        return MessageType.UPDATE_STATE;
    }

    /**
     * lastAddress is set only after the trip reaches going. The figures are set only after start
     * with detail; otherwise earlier values remain: the meter's distance fare, total distance,
     * wait time and wait fare.
     */
    public void updateTrip(DriverState trip) {
        // A null trip resets lastAddress and all four figures to null or zero; a non-null trip
        // only overwrites what its state allows.
        if (trip != null) {
            if (trip.hasReachedGoing()) {
                lastAddress = trip.hasFromAddress() ? trip.fromAddress.address : null;
            }
            if (trip.hasStarted() && trip.getDetail() != null) {
                // Mapping from detail: getStatus goes to startValue, getCount to totalDistance,
                // getPriority to waitTime and getOffset to extraValue.
                startValue = trip.getDetail().getStatus();
                totalDistance = trip.getDetail().getCount();
                waitTime = trip.getDetail().getPriority();
                extraValue = trip.getDetail().getOffset();
            }
        } else {
            clearTripInfo();
        }
    }

    /**
     * Decodes the int passed in, not this message's stateFlags, and logs each flag's value in enum
     * order.
     */
    public void logState(int stateFlags) {
        VehicleStateFlag[] flags = VehicleStateFlag.values();
        LogUtils.logDebug("logVehicleState Trạng thái hiện tại: " + stateFlags);
        for (VehicleStateFlag imageType : flags) {
            LogUtils.logDebug(imageType + " == " + BitFlags.getValue(imageType, stateFlags));
        }
    }

    /**
     * Copies satellites into statusCode, flags into sequenceNumber, speed into speedLimit and
     * timestamp into tripCount; update does not touch these fields.
     */
    public void updateFromPing(StatusPacket statusPacket) {
        statusCode = statusPacket.satellites;
        sequenceNumber = statusPacket.flags;
        speedLimit = statusPacket.speed;
        tripCount = statusPacket.timestamp;
    }

    public void setFlag(VehicleStateFlag flag, boolean on) {
        stateFlags = BitFlags.setValue(flag, stateFlags, on ? 1 : 0);
    }

    public void setFlagValue(VehicleStateFlag flag, int value) {
        stateFlags = BitFlags.setValue(flag, stateFlags, value);
    }
}
