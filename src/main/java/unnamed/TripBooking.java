package unnamed;

import android.text.TextUtils;

import com.peltafen.parcelable.Address;

/**
 * The trip booking as the server offers it (message NEW_TRIP, and the trip in a relogin reply):
 * who and where, the price terms, and how long the driver has to answer. DriverState extends it
 * with the state of the trip on this device, and TripTable stores both.
 */
public class TripBooking {

    /** Discount or surcharge kind of feeValue: an amount of money, or a percentage. */
    public enum FeeMode {
        MONEY,
        PERCENT
    }

    /** Who made the booking. Stored by ordinal (TripTable, the vehicle state bits). */
    public enum TripRole {
        SERVER,
        USER,
        OPERATOR,
        WEB_MANAGER,
        GUEST_FROM_DRIVER
    }

    /** How the trip came to this driver. Stored by ordinal. */
    public enum Operator {
        SEQUENTIALLY,
        ASSIGN_DRIVER
    }

    /** Kind of passenger. Stored by ordinal. */
    public enum UserType {
        NORMAL,
        VIP
    }

    /** What the offer screen shows of the trip. */
    public enum TripOfferDisplayMode {
        ADDRESS,
        DISTANCE,
        ADDRESS_DISTANCE
    }

    /** Whether the meter prices the trip, or the price is fixed beforehand. */
    public enum CalcType {
        CAR_CALC_AUTO_PRICE,
        CAR_CALC_FIX_PRICE
    }

    /** Keys of the trip's configuration values (setConfig). */
    public enum ConfigKey {
        CAR_CALC_TYPE
    }

    /**
     * The trip's kinds packed into one int, read on the bit-status debug screen: each item is a
     * run of bits holding the ordinal of its options enum.
     */
    public enum BitItem implements BitFlags.BitFlag {
        FEE_MODE(0, 1, FeeMode.class),
        ROLE(1, 3, TripRole.class),
        OPERATOR(4, 1, Operator.class),
        USER_TYPE(5, 1, UserType.class),
        DISPLAY_MODE(6, 2, TripOfferDisplayMode.class),
        CALC_TYPE(8, 1, CalcType.class);

        private final int bitOffset;
        private final int bitWidth;
        private final Class<? extends Enum> options;

        BitItem(int bitOffset, int bitWidth, Class<? extends Enum> options) {
            this.bitOffset = bitOffset;
            this.bitWidth = bitWidth;
            this.options = options;
        }

        @Override
        public int getBitOffset() {
            return bitOffset;
        }

        @Override
        public int getBitWidth() {
            return bitWidth;
        }

        public Class<? extends Enum> getOptions() {
            return options;
        }
    }

    /** A hint shown with the trip: from the JSON promptJson {"p": shown, "c": content}. */
    public static class TripPrompt {
        public boolean enabled;
        public String content;
    }

    @FieldIndex(index = 0)
    public String tripId;

    @FieldIndex(index = 1)
    public Address fromAddress;

    @FieldIndex(index = 2)
    public Address toAddress;

    @FieldIndex(index = 3)
    public String phone = "";

    @FieldIndex(index = 4)
    public String note = "";

    @FieldIndex(index = 5)
    public int price;

    @FieldIndex(index = 6)
    public FeeMode feeMode = FeeMode.MONEY;

    @FieldIndex(index = 7)
    public float feeValue;

    @FieldIndex(index = 8)
    public TripRole role = TripRole.USER;

    @FieldIndex(index = 9)
    public Operator operator = Operator.SEQUENTIALLY;

    @FieldIndex(index = 10)
    public UserType userType = UserType.NORMAL;

    @FieldIndex(index = 11)
    public byte bookType;

    @FieldIndex(index = 12)
    public byte priority;

    @FieldIndex(index = 13)
    public boolean isReceivedCall;

    @FieldIndex(index = 14)
    public String landmarkName = "";

    @FieldIndex(index = 15)
    public TripOfferDisplayMode displayMode = TripOfferDisplayMode.ADDRESS;

    /** Distance to the pickup, in metres. */
    @FieldIndex(index = 16)
    public float distance;

    /** When the server created the booking, in seconds. */
    @FieldIndex(index = 17)
    public long createdTime;

    /** Seconds the driver has to accept the offer. */
    @FieldIndex(index = 18)
    public int timeoutSeconds;

    /** Seconds until the pickup is due. */
    @FieldIndex(index = 19)
    public int deadlineSeconds;

    @FieldIndex(index = 20)
    public String promptJson = "";

    @FieldIndex(index = 21)
    public short time;

    /** Value of each ConfigKey, by ordinal. */
    @FieldIndex(index = 22)
    public int[] config = new int[ConfigKey.values().length];

    /** Times the trip was reset on this device; not sent. */
    public int resetCount;

    /** A booking can be taken up only with an id and a pickup. */
    public boolean isValid() {
        return !TextUtils.isEmpty(tripId) && hasFromAddress();
    }

    public boolean hasFromAddress() {
        return fromAddress != null && !AppUtils.isEmptyLatLng(fromAddress.location);
    }

    public boolean hasToAddress() {
        return toAddress != null && !AppUtils.isEmptyLatLng(toAddress.location);
    }

    public int getTimeoutSeconds() {
        return timeoutSeconds;
    }

    public int getDeadlineSeconds() {
        return deadlineSeconds;
    }

    public void setConfig(ConfigKey key, int value) {
        config[key.ordinal()] = value;
    }

    public int getConfig(ConfigKey key) {
        return config[key.ordinal()];
    }

    public CalcType getCalcType() {
        return (CalcType) AppUtils.enumAt(CalcType.class, getConfig(ConfigKey.CAR_CALC_TYPE));
    }

    /** A fixed-price booking carries its agreed price in price. */
    public boolean isEstimateEnabled() {
        return price > 0;
    }

    /** The discount as shown: "10%" or an amount of money; empty without one. */
    public String getSalePrice() {
        if (feeValue <= 0) {
            return "";
        }
        String value = AppUtils.formatNumber(feeValue);
        return feeMode == FeeMode.PERCENT ? value + "%" : value;
    }
}
