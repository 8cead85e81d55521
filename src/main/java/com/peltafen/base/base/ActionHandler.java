/*
 * Contract for running an action chosen by number, with loose arguments and an optional result.
 */
package com.peltafen.base.base;

public interface ActionHandler {

    Object invoke(int action, Object... args);


}
