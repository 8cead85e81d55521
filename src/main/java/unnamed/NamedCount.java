/*
 * Pair of a name and a count, numbered 0 and 1 by FieldIndex; the constructor sets both.
 */
package unnamed;

public class NamedCount {

    @FieldIndex(index = 0)
    public String name;

    @FieldIndex(index = 1)
    public int count;

    public NamedCount(String name, int count) {
        this.name = name;
        this.count = count;
    }
}
