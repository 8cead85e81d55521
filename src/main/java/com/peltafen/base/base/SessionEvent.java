package com.peltafen.base.base;

/**
 * A change of the driver's session handed to the current screen through
 * BaseFragment.onSessionEvent.
 */
public class SessionEvent {
}
