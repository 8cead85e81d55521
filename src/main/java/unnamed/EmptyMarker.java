/*
 * Package-private class with no fields, constructors or methods of its own.
 */
package unnamed;

class EmptyMarker {
}
