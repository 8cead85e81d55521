/*
 * Declares an empty package-private class with no members.
 */
package com.peltafen.sdriver.lock.history;

class LockViolateHistoryTagStub {
}
