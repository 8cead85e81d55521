/*
 * Deprecated mutable pair of a public count and a label, with no behaviour.
 */
package unnamed;

@Deprecated
public final class TaggedValue {

    public int count;

    public String label;
}
