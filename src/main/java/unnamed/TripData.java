/*
 * Serializable trip snapshot whose sixteen indexed fields map to positions 0 to 15, plus small
 * enums for level, role and status codes. A fresh instance has no trip and is offline, as hasTrip
 * and isOffline report.
 */
package unnamed;

import com.peltafen.sdriver.main.common.TripStatus;

public class TripData {
    public static final int NO_ID = -1;

    @FieldIndex(index = 0)
    public int tripId = NO_ID;
    @FieldIndex(index = 1)
    public int statusId = TripStatus.OFFLINE.getId();
    @FieldIndex(index = 2)
    public String passengerName;
    @FieldIndex(index = 3)
    public boolean sharedRide;
    @FieldIndex(index = 4)
    public int distance;
    @FieldIndex(index = 5)
    public int duration;
    @FieldIndex(index = 6)
    public int fare;
    @FieldIndex(index = 7)
    public boolean cancelled;
    @FieldIndex(index = 8)
    public String pickupAddress;
    @FieldIndex(index = 9)
    public int passengerCount;
    @FieldIndex(index = 10)
    public int rating;
    @FieldIndex(index = 11)
    public String note;
    @FieldIndex(index = 12)
    public byte flags;
    @FieldIndex(index = 13)
    public int seatCount;
    @FieldIndex(index = 14)
    public String vehicleNumber;
    @FieldIndex(index = 15)
    public int zoneId;

    /**
     * Carries no FieldIndex, unlike every field above it.
     */
    public String driverNote;

    public TripData() {
    }

    public boolean hasTrip() {
        return tripId != NO_ID;
    }

    public boolean isOffline() {
        return statusId == TripStatus.OFFLINE.getId();
    }

    /**
     * tripId keeps NO_ID, so hasTrip is also false for an instance built this way.
     */
    public TripData(int statusId) {
        this.statusId = statusId;
    }

    public enum Level {
        LEVEL1(1),
        LEVEL2(2),
        LEVEL3(3);

        private int value;

        private Level(int val) {
            value = val;
        }

        public int getValue() {
            return value;
        }

        /**
         * Relies on the constants being declared in value order. A value of 2 gives array[1],
         * which is LEVEL2, while 0, negatives or 4 fall back to LEVEL1.
         */
        public static Level fromValue(int value) {
            Level[] array = Level.values();
            return (value > 0 && value <= array.length) ? array[value - 1] : LEVEL1;
        }
    }

    public enum Role {
        DRIVER(1),
        OPERATOR(2);

        public int value;
        private Role(int code) {
            value = code;
        }
    }

    public enum Status2 {
        WAIT_READY_BUSY(21),
        GOING_CANCEL(51),
        GOING_OTHER_INVITE(52),
        GOING_OTHER(59),
        DOING(71),
        PAYMENT(81);

        public int code;
        private Status2(int code) {
            this.code = code;
        }
    }

}
