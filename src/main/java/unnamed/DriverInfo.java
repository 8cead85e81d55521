/*
 * Record of trip code, driver code and note, typed as EVENT_INFO. It counts as valid only when
 * both codes are non-null and non-empty.
 */
package unnamed;

public class DriverInfo implements Typed {
    @FieldIndex(index = 0)
    public String tripCode;
    @FieldIndex(index = 1)
    public String driverCode;
    @FieldIndex(index = 2)
    public String note;

    public boolean isValid() {
        return hasTripCode() && hasDriverCode();
    }

    public boolean hasTripCode() {
        return tripCode != null && !tripCode.isEmpty();
    }

    public boolean hasDriverCode() {
        return driverCode != null && !driverCode.isEmpty();
    }

    @Override
    public BlackBoxMessageType getType() {
        return BlackBoxMessageType.EVENT_INFO;
    }
}
