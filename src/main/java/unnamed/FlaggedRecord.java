/*
 * Binary-mapped record holding one boolean flag at field index 0.
 */
package unnamed;

public class FlaggedRecord extends BinaryWrapper {
    @FieldIndex (index = 0)
    public boolean enabled;
}
