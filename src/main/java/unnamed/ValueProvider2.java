package unnamed;

/**
 * 
 * Supplies a value on demand.
 * 
 * @param <X>
 */
public interface ValueProvider2<X> {

	/**
	 * @return The provided value.
	 */
	X get();
}
