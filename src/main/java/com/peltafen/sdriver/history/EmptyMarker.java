/*
 * Declares an empty class with no members of its own.
 */
package com.peltafen.sdriver.history;

class EmptyMarker {
}
