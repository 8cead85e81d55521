package unnamed;

/**
 * Exposes the BlackBoxMessageType an object carries, so callers can dispatch on it.
 */
public interface Typed {
    BlackBoxMessageType getType();
}
