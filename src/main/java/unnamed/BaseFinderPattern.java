/*
 * Abstract base storing one size, set at construction and never changed.
 */
package unnamed;

abstract class BaseFinderPattern {
    private final int size;

    BaseFinderPattern(int size) {
        this.size = size;
    }

    final int getSize() {
        return this.size;
    }
}
