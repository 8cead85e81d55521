/*
 * Base outgoing queue: frames and raw chunks are appended to a synchronized FIFO of byte arrays
 * that BlackBoxIoThread polls and hands to the subclass's writeBytes.
 */
package com.peltafen.module.blackbox;

import java.util.Vector;

import unnamed.BlackBoxFrame;
import unnamed.FormulaException;
import unnamed.LogUtils;

public abstract class BlackBoxMessageQueue {

  public static final int DEFAULT_DELAY = 300;
  public static final int BUFFER_SIZE = 1024;
  protected Vector<byte[]> pending = new Vector<>();

  /**
   * Reports nothing to read by default; a receiving subclass overrides this and getCapacity.
   */
  public synchronized int getAvailable() {
    return 0;
  }

  public synchronized void disconnect() {
    try {
      this.clear();
    } catch (Exception e) {
      LogUtils.logException("Lỗi xảy ra khi disconnect với server...", e);
    }

  }

  public synchronized byte[] poll() {
    return !this.isEmpty() ? this.pending.remove(0) : null;
  }

  public synchronized void clear() {
    this.pending.clear();
  }

  public synchronized boolean isEmpty() {
    return this.pending.isEmpty();
  }

  /**
   * Serialization failures are only logged, so the frame is dropped.
   */
  public synchronized void enqueuePacket(BlackBoxFrame msg) {
    try {
      LogUtils.logJson(msg);
      byte[] data = msg.toBytes();
      this.pending.add(data);
    } catch (Exception e) {
      LogUtils.logDebug("sendThread: sendMessage " + e.getMessage());
    }

  }

  public synchronized void enqueueBytes(byte[] bytes) {
    this.pending.add(bytes);
  }

  public int getCapacity(byte[] bytes) {
    return 0;
  }

  public abstract boolean writeBytes(byte[] data)
      throws FormulaException;

  public int getWriteDelay() {
    return DEFAULT_DELAY;
  }
}
