package unnamed;

/**
 * Exposes the MessageType2 an object carries, so callers can dispatch on it.
 */
public interface Typed {
    MessageType2 getType();
}
