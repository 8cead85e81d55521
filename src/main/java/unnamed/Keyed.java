package unnamed;

/**
 * An item known by a text key.
 */
public interface Keyed {
    String getKey();
}
