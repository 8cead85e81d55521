/*
 * Callbacks BlackBoxIoThread uses to drive its owner: timer ticks, incoming bytes, an activity
 * check read when the loop starts, and the reason the loop ended.
 */
package com.peltafen.module.blackbox;

import unnamed.FormulaException;

public interface BlackBoxListener {

  public void onTick(long elapsedMs) throws FormulaException;

  public void onThreadFinished(
      ThreadStopReason reason, Object data);

  public void onBytesReceived(byte[] data);

  public boolean isActive();

  public static enum ThreadStopReason {
    NONE,
    READ_FAIL,
    FAIL_IO,
    SEND_FAIL;

    private String message;

    private ThreadStopReason() {
    }

    public void setMessage(String msg) {
      this.message = msg;
    }

    public String getMessage() {
      return this.message;
    }
  }
}
