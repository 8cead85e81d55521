package unnamed;

/**
 * A request sent to the black box: its frame type and its code.
 */
public interface Requestable extends Typed {
    int getCode();
}
