/*
 * Class with no fields and only an empty package-private constructor.
 */
package unnamed;

class EmptyHolder {
    EmptyHolder() {
    }
}
