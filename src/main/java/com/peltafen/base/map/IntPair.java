/*
 * A mutable holder for two ints in public fields. It has no equals or hashCode of its own.
 */
package com.peltafen.base.map;

public class IntPair {
    public int first;
    public int second;
    public IntPair(int first, int second) {
        super();
        this.first = first;
        this.second = second;
    }
}
