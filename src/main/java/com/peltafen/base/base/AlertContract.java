/*
 * Declares an interface with no members.
 */
package com.peltafen.base.base;

public interface AlertContract{}
