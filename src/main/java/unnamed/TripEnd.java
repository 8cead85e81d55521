package unnamed;

import android.renderscript.Element;

/**
 * Dữ liệu chuyến đi
 */
public class TripEnd implements Labeled {

    /**
     * Label is the key, so it is null until key is set.
     */
    @Override
    public String getLabel() {
        return this.key;
    }

    /**
     * Declared with a signed 8-bit length, so the reason is described as a single signed byte.
     */
    @DataTypeAnnotation(length = Element.DataType.SIGNED_8)
    public enum EndReason {
        /*
         * Kết thúc xong
         */
        DONE,

        /*
         * Lý do hủy từ tài xế
         */
        DRIVER_CANCEL,

        /*
         * Lý do hủy từ khách
         */
        CUSTOMER_CANCEL,

        /*
         * Lỡ xe
         */
        MISS_CAR
    }

    @FieldIndex(index = 0)
    public String key;

    /**
     * Lý do kết thúc chuyến đi
     */
    @FieldIndex(index = 1)
    public EndReason reason;
}
