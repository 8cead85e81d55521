package unnamed;

public class SwitchState {
    /**
     * Both flags start as false until they are assigned.
     */
    @fa(index = 0)
    public boolean enabled;

    @fa(index = 1)
    public boolean visible;
}
