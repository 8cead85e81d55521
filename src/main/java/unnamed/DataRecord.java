/*
 * Four public data fields, each tagged with a FieldIndex position from 0 to 3.
 */
package unnamed;

public class DataRecord {
    @FieldIndex(index = 0)
    public String label;

    @FieldIndex(index = 1)
    public boolean enabled;

    @FieldIndex(index = 2)
    public String value;

    @FieldIndex(index = 3)
    public int priority;
}
