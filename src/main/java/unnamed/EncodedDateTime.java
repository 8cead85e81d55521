package unnamed;

import java.util.Calendar;

/**
 * Chuyển đổi ngày/tháng/năm và thời gian sang mảng byte
 */
public class EncodedDateTime {
    /**
     * Mảng byte biểu diễn ngày và thời gian
     * <ol>
     * <li> Năm (tính từ 2000)
     * <li> Tháng (1 - 12)
     * <li> Ngày
     * <li> Giờ
     * <li> Phút
     * <li> Giây
     * </ol>
     */
    private byte[] bytes;

    /**
     * Độ dài mặc định của mảng byte biểu diễn ngày/tháng/năm và thời gian
     */
    private static final int LENGTH = 6;

    /**
     * Mảng byte biểu diễn ngày và thời gian
     */
    public byte[] getBytes() {
        // Created on first access as six zero bytes when no array was set, so callers always get a
        // non-null array.
        if (bytes == null)
            bytes = new byte[LENGTH];
        return bytes;
    }

    /**
     * Thiết lập mảng byte biểu diễn ngày/tháng/năm & thời gian từ mảng byte đầu vào
     */
    public void setBytes(byte[] input) {
        // Accepts only exactly six bytes. The array is stored as given, so later writes by the
        // caller change this object's value.
        if (input.length != LENGTH)
            throw new IllegalArgumentException("Độ dài của mảng byte phải bằng " + LENGTH);
        this.bytes = input;
    }

    /**
     * Thiết lập mảng byte biễu diễn ngày/tháng/năm và thời gian từ thời điểm cho trước
     *
     * @param millis Thời điểm (ms)
     */
    public void setMillis(long millis) {
        byte[] input = new byte[LENGTH];
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        // Year is kept as an offset from 2000 and month is shifted from Calendar's 0-based to
        // 1-based. For example, 2023-03-05 14:07:09 gives {23, 3, 5, 14, 7, 9}. Byte casts keep
        // years 2000 to 2127 positive.
        input[0] = (byte) (calendar.get(Calendar.YEAR) - 2000);
        input[1] = (byte) (calendar.get(Calendar.MONTH) + 1);
        input[2] = (byte) (calendar.get(Calendar.DAY_OF_MONTH));
        input[3] = (byte) (calendar.get(Calendar.HOUR_OF_DAY));
        input[4] = (byte) (calendar.get(Calendar.MINUTE));
        input[5] = (byte) (calendar.get(Calendar.SECOND));
        setBytes(input);
    }

    /**
     * Khởi tạo đối tượng biểu diễn ngày/tháng/năm và thời gian từ thời điểm cho trước
     *
     * @param millis Thời điểm (ms)
     */
    public EncodedDateTime(long millis) {
        setMillis(millis);
    }

    /**
     * Khởi tạo đối tượng biểu diễn ngày/tháng/năm và thời gian ứng với mảng byte cho trước
     *
     * @param input Mảng byte biểu diễn năm, tháng, ngày, giờ, phút, giây
     */
    public EncodedDateTime(byte[] input) {
        setBytes(input);
    }

    /**
     * Trả về thời điểm (ms) ứng với mảng byte của biến hiện tại
     */
    public long toMillis() {
        // Fields are read in the default time zone, matching how setMillis wrote them.
        Calendar instance = Calendar.getInstance();
        // When year, month and day are all zero, the value is read as 1 January 2000 instead of
        // shifting month 0 to -1.
        if (bytes[0] == 0 && bytes[1] == 0 && bytes[2] == 0) {
            instance.set(Calendar.YEAR, (int) bytes[0] + 2000);
            instance.set(Calendar.MONTH, (int) bytes[1]);
            instance.set(Calendar.DATE, (int) bytes[2] + 1);
        } else {
            instance.set(Calendar.YEAR, (int) bytes[0] + 2000);
            instance.set(Calendar.MONTH, (int) bytes[1] - 1);
            instance.set(Calendar.DATE, (int) bytes[2]);
        }
        instance.set(Calendar.HOUR_OF_DAY, (int) bytes[3]);
        instance.set(Calendar.MINUTE, (int) bytes[4]);
        instance.set(Calendar.SECOND, (int) bytes[5]);
        // Cleared because getInstance starts from the current time, and leftover milliseconds
        // would differ between calls.
        instance.set(Calendar.MILLISECOND, 0);
        return instance.getTimeInMillis();
    }

    @Override
    public String toString() {
        // Otherwise renders the epoch milliseconds as decimal text.
        if (bytes == null)
            return null;
        return String.valueOf(toMillis());
    }
}
