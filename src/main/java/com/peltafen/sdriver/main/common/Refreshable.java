/*
 * Single-method interface for objects that can be asked to refresh.
 */
package com.peltafen.sdriver.main.common;

public interface Refreshable {
    void refresh();
}
