/*
 * Declares a class with no state and an empty public constructor.
 */
package unnamed;

class EmptyHolder3 {
    public EmptyHolder3() {
    }
}
