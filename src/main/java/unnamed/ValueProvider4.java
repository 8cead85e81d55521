/*
 * Generic interface with one method, which supplies a value of type X on demand.
 */
package unnamed;

public interface ValueProvider4<X>
{
	X getValue();
}
