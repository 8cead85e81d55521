package unnamed;

/**
 * MISS_CAR: the passenger of the booking key did not find the car.
 */
public class CodeItem {
    @FieldIndex(index = 0)
    public String key;
}
