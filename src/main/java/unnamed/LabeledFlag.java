/*
 * Pairs an on/off flag with a label string, and returns that label as its Labeled label.
 */
package unnamed;

/**
 * An optional value flag.
 */
public class LabeledFlag  implements Labeled {

  @FieldIndex(index = 0)
  public boolean enabled;

  @FieldIndex(index = 1)
  public String label;

  @Override
  public String getLabel() {
    return label;
  }
}
