/*
 * Runs one background loop between a BlackBoxMessageQueue and a BlackBoxListener. Each pass writes
 * one pending chunk, or, when none is waiting, calls onTick as the listener's timer. It then hands
 * any readable bytes to onBytesReceived and sleeps for the queue's write delay or 300 ms.
 * getInstance gives the single instance, which run clears on exit so a fresh thread can be built.
 * IOException and FormulaException stop the loop, and the listener gets the reason through
 * onThreadFinished if it was active at start.
 */
package com.peltafen.module.blackbox;

import java.io.IOException;

import unnamed.FormulaException;
import unnamed.LogUtils;

public class BlackBoxIoThread extends Thread {

  public static final int DEFAULT_SLEEP_MS = 300;
  private static volatile BlackBoxIoThread instance = null;
  private volatile boolean running = false;
  private BlackBoxListener listener;
  private BlackBoxMessageQueue queue;

  private BlackBoxIoThread() {
    this.running = false;
  }

  public static BlackBoxIoThread getInstance() {
    if (instance == null) {
      synchronized (BlackBoxIoThread.class) {
        if (instance == null) {
          instance = new BlackBoxIoThread();
        }
      }
    }

    return instance;
  }

  /**
   * The base queue reports 0 available, so bytes arrive only from a queue subclass that overrides
   * getAvailable and getCapacity; the buffer is sized to the available count and filled by
   * getCapacity.
   */
  private synchronized void deliverBytes(BlackBoxMessageQueue queue) throws IOException {
    try {
      if (queue != null) {
        byte[] bytes = queue.getAvailable() > 0 ? new byte[queue.getAvailable()]
            : null;
        if (bytes != null) {
          queue.getCapacity(bytes);
          this.listener.onBytesReceived(bytes);
        }
      }
    } catch (Exception e) {
      // I/O failures are passed on to the thread loop, everything else is only logged
      if (e instanceof IOException) {
        throw (IOException) e;
      }
      LogUtils.logBB("Run on Read thread : " + e.toString());
    }

  }

  public void kill() {
    if (this.running) {
      LogUtils.logBB("killThread Thread BB............................");
      this.running = false;
      if (this.queue != null) {
        this.queue.disconnect();
      }

      try {
        this.interrupt();
        sleep(100L);
      } catch (InterruptedException ignored) {
        ;
      }

    }
  }

  @Override
  public void run() {
    BlackBoxListener.ThreadStopReason reason = BlackBoxListener.ThreadStopReason.NONE;
    this.running = this.listener.isActive();
    boolean lastStatus = this.running;
    long delay = DEFAULT_SLEEP_MS;

    try {
      while (this.running && this.queue != null) {
        try {
          byte[] bytes = this.queue.poll();
          if (bytes != null) {
            this.queue.writeBytes(bytes);
            delay = this.queue.getWriteDelay();
          } else {
            delay = DEFAULT_SLEEP_MS;
            // onTick always receives 300, whatever time really passed, and only on passes with
            // nothing to write.
            this.listener.onTick(DEFAULT_SLEEP_MS);
            delay = DEFAULT_SLEEP_MS;
          }

          this.deliverBytes(this.queue);
        } catch (IOException e) {
          LogUtils.logTagged(this.getClass(), e.toString());
          reason = BlackBoxListener.ThreadStopReason.FAIL_IO;
          break;
        } catch (FormulaException e) {
          LogUtils.logTagged(this.getClass(), e.toString());
          reason = BlackBoxListener.ThreadStopReason.NONE;
          break;
        } catch (Exception e) {
          LogUtils.logDetailed(e);
          reason = BlackBoxListener.ThreadStopReason.NONE;
        }

        sleep(delay);
      }
    } catch (InterruptedException e) {
      reason = BlackBoxListener.ThreadStopReason.NONE;
    } finally {
      instance = null;
      this.running = false;
    }

    if (lastStatus) {
      this.listener.onThreadFinished(reason, null);
    }

  }

  public synchronized boolean startWithQueue(BlackBoxMessageQueue queue,
      BlackBoxListener listener) {
    try {
      // Only a never-started thread can start; otherwise it is killed and false returned, and a
      // new instance must come from getInstance.
      if (this.getState() != State.NEW) {
        this.kill();
        return false;
      }
      this.running = false;
      this.listener = listener;
      this.queue = queue;
      this.queue.clear();
      this.setPriority(1);
      super.start();
      return true;
    } catch (IllegalThreadStateException e) {
      LogUtils.logBB(e.getMessage());
      this.kill();
      return false;
    }
  }

  public boolean isRunningThread() {
    return this.running && this.getState() != State.NEW;
  }

  /**
   * No queue is set here; unless setQueue runs before the loop test, run ends at once.
   */
  public synchronized boolean startThread(BlackBoxListener listener) {
    try {
      this.listener = listener;
      this.setPriority(1);
      super.start();
      return true;
    } catch (IllegalThreadStateException e) {
      return false;
    }
  }

  public void setQueue(BlackBoxMessageQueue queue) {
    this.queue = queue;
  }
}
