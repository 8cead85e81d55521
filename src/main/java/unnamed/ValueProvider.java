package unnamed;

/**
 * Functional interface for supplying a value.
 */
public interface ValueProvider<X> {

    /**
     * @return a value
     */
    X getValue();
}
