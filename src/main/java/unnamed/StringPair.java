/*
 * Two serializable strings; second is at index 1, and first uses the annotation's default.
 */
package unnamed;

public class StringPair {
    @FieldIndex
    public String first;
    @FieldIndex(index=1)
    public String second;
}
