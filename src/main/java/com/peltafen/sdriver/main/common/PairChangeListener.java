/*
 * Single-method listener that receives two int values when notified.
 */
package com.peltafen.sdriver.main.common;

public interface PairChangeListener {
    void onPairChanged(int first, int second);
}
