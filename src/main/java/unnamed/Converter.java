package unnamed;

/**
 * 
 * Converts an object to a different type.
 * 
 * @param <P>
 *            The parent type to convert from.
 * @param <R>
 *            The resulting type to convert to.
 */
public interface Converter<P, R> {

	/**
	 * @param parent
	 *            The object to convert to the result.
	 * @return The result of a converter being run on the parent.
	 */
	R convert(P parent);
}
