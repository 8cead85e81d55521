/*
 * Mutable bus message pairing a black-box state with integer flags. It defaults to HW_TURN_OFF
 * with flags 0, and copyFrom overwrites both fields.
 */
package com.peltafen.module.blackbox;

public class ServiceCommand {
  public BlackboxState action = BlackboxState.HW_TURN_OFF;
  public int flags = 0;

  public ServiceCommand() {

  }

  public void copyFrom(ServiceCommand other) {
    action = other.action;
    flags = other.flags;
  }

  public ServiceCommand(BlackboxState action) {
    this.action = action;
  }

  public ServiceCommand(BlackboxState action, int flags) {
    this.action = action;
    this.flags = flags;
  }
}
