/*
 * Single-method callback that receives a result as an untyped Object.
 */
package com.peltafen.base.base;

public interface ObjectCallback {
    void onResult(Object result);
}
