/*
 * Contract that BaseActivity calls instead of its own back-press handling whenever one is set.
 */
package com.peltafen.base.base;

public interface BackPressHandler {
    void onBackPressed();
}
