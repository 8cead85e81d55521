/*
 * A pair of indexed flags, enabled and visible.
 */
package unnamed;

public class SwitchState {
    @FieldIndex(index = 0)
    public boolean enabled;

    @FieldIndex(index = 1)
    public boolean visible;
}
