package unnamed;

/**
 * The developer menu's state for this session (MainActivity.getDebugSettings): unlocked once the
 * developer password has been given.
 */
public class DebugSettings {
    private boolean unlocked;

    public boolean isUnlocked() {
        return unlocked;
    }

    public void setUnlocked(boolean unlocked) {
        this.unlocked = unlocked;
    }
}
