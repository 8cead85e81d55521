package unnamed;

/**
 * Types whose objects have an associated time
 */
public interface Timestamped {
    /**
     * This interface fixes neither the unit nor the epoch of the returned time.
     */
    long getTime();
}
