/*
 * Lets an object report a name, as getServiceInfo's endpoint does.
 */
package unnamed;

public interface NamedItem {
    String getName();
}
