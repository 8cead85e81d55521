/*
 * Carries a background thread's throwable, thread id and name to the main thread, where running it
 * rethrows them wrapped in a CrashException.
 */
package com.peltafen.application;

public final class UiCrashTask implements Runnable {
    private final Throwable e;
    private final int threadId;
    private final String threadName;

    public UiCrashTask(final Throwable e, final int threadId, final String threadName) {
        this.e = e;
        this.threadId = threadId;
        this.threadName = threadName;
    }

    @Override
    public final void run() {
        throw new Application.CrashException(this.e, this.threadId, this.threadName);
    }
}
