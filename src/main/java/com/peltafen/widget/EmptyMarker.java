/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.peltafen.widget;

class EmptyMarker {
}
