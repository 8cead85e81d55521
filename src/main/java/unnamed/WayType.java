/*
 * Enumerates way types, each with an int code from 0 to 13 and two flags, needsGps and isTwoWay,
 * that are false unless a constructor argument sets them. fromCode maps a stored int back to a
 * constant.
 */
package unnamed;

public enum WayType {
    NONE(0),
    FIX(1),
    GPS(2, true),
    SIGN_BLACKBOX(3, true),
    BLACKBOX(4, true),
    BB_GPS_MB(5, true),
    CLOCK(6),
    CLOCK_MB(7, true, true),
    CLOCK_TWO_WAY(8, true, true),
    LONG_WAY(9, true, true),
    BACK_WAY(10, true),
    OFF_WAY(11, true),
    CAR_TWO_WAY(12, true, true),
    TAXI_TWO_WAY(13, true, true);

    private int code;
    private boolean needsGps = false;
    private boolean isTwoWay = false;

    public int getCode() {
        return this.code;
    }

    public boolean isTwoWay() {
        return this.isTwoWay;
    }

    public boolean needsGps() {
        return this.needsGps;
    }

    /**
     * The one-argument form leaves both flags false, and the two-argument form leaves isTwoWay
     * false.
     */
    private WayType(int code) {
        this(code, false, false);
    }

    private WayType(int code, boolean needsGps) {
        this(code, needsGps, false);
    }

    private WayType(int code, boolean needsGps, boolean isTwoWay) {
        this.code = code;
        this.needsGps = needsGps;
        this.isTwoWay = isTwoWay;
    }

    /**
     * Scans the constants in order and returns the first with a matching code. An unknown code
     * such as 99 returns NONE, so NONE also stands for unrecognized input.
     */
    public static WayType fromCode(int code) {
        for (WayType wayType : values()) {
            if (code == wayType.getCode()) {
                return wayType;
            }
        }
        return NONE;
    }
}
