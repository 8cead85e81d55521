/*
 * Holds a single boolean, enabled, placed at FieldIndex position 0.
 */
package unnamed;

public class Flag {
    @FieldIndex(index = 0)
    public boolean enabled;
}
