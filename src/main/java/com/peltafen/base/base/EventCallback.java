/*
 * Event contract; BaseActivity implements it with an empty synchronized onEvent2.
 */
package com.peltafen.base.base;

public interface EventCallback {

    <T> void onEvent2(int eventID, T data);
}
