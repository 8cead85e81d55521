/*
 * Plain holder of two public mutable flags, enabled and confirmed, both false until set.
 */
package unnamed;

public class StatusFlags {
	public boolean enabled;
	public boolean confirmed;

}
