package unnamed;

/**
 * A single-method interface, so a lambda can implement it.
 */
public interface ResultSupplier<X> {
	
	/**
	 * Gets a result.
	 *
	 * @return a result
	 */
	X get();

}
