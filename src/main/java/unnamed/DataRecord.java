package unnamed;

/**
 * Four serialized fields whose indices 0 to 3 follow their declaration order.
 */
public class DataRecord {
    @SerialField(index = 0)
    public String label;

    @SerialField(index = 1)
    public boolean enabled;

    @SerialField(index = 2)
    public String value;

    @SerialField(index = 3)
    public int priority;
}
