/*
 * Sets a thread's interrupt flag after a delay, using a separate daemon thread that sleeps and
 * then calls interrupt. Interrupting that timer thread first, through interruptThread, makes its
 * sleep throw, so the target is never interrupted. A delay of zero or less starts nothing and
 * returns null, which interruptThread accepts.
 */
package unnamed;

/**
 * A timer that interrupts threads after a set delay.
 */
class InterruptTimer implements Runnable {
    private final Thread thread;
    private final long delayMillis;

    private InterruptTimer(Thread thread, long delayMillis) {
        this.thread = thread;
        this.delayMillis = delayMillis;
    }

    public static Thread startTimerForCurrentThread(long delayMillis) {
        return startInterruptTimer(Thread.currentThread(), delayMillis);
    }

    private static void sleepFor(long sleepMillis) throws InterruptedException {
        long start = System.currentTimeMillis();
        long timeout = sleepMillis;
        // Sleeps again for whatever part of the delay has not elapsed by wall clock; for example,
        // with 1000 ms requested and 990 elapsed, it sleeps 10 ms more.
        do {
            Thread.sleep(timeout);
            timeout = sleepMillis - (System.currentTimeMillis() - start);
        } while (timeout > 0);
    }

    @Override
    public void run() {
        try {
            sleepFor(delayMillis);
            thread.interrupt();
        } catch (InterruptedException e) {
            // Do nothing
        }
    }

    public static Thread startInterruptTimer(Thread threadToInterrupt, long delayMillis) {
        if (delayMillis > 0) {
            InterruptTimer timer = new InterruptTimer(threadToInterrupt, delayMillis);
            Thread thread = new Thread(timer, InterruptTimer.class.getSimpleName());
            thread.setDaemon(true);
            thread.start();
            return thread;
        }
        return null;
    }

    public static void interruptThread(Thread thread) {
        if (thread != null) {
            thread.interrupt();
        }
    }
}
