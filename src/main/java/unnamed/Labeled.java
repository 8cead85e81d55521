/*
 * Declares one contract: implementers return a String label.
 */
package unnamed;

public interface Labeled {

    String getLabel();
}
