/*
 * Two-field record whose FieldIndex annotations number enabled 0 and text 1.
 */
package unnamed;

public class FlaggedText {

    @FieldIndex(index = 0)
    public boolean enabled;

    @FieldIndex(index = 1)
    public String text;
}
