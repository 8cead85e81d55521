/*
 * Single-method interface whose get returns a value of type X.
 */
package unnamed;

public interface Provider<X> {

  X get();
}
