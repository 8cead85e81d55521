/*
 * Declares an empty package-private class with no declared members.
 */
package com.peltafen.sdriver.history;

class ConstructorMarker {
}
