/*
 * Exposes an integer width and height through getWidth2 and getHeight.
 */
package unnamed;

public interface Dimensions {
    int getWidth2();

    int getHeight();
}
