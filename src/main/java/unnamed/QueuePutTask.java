package unnamed;

/**
 * Puts an item into the owner's queue, restoring the interrupt flag if interrupted.
 */
class QueuePutTask implements Runnable {

    final ProcessingQueue owner;
    final Item item;

    QueuePutTask(ProcessingQueue arg, Item arg2) {
        super();
        owner = arg;
        item = arg2;
    }


    /**
     * put blocks until the queue has room. If interrupted, the item is not queued and the flag is
     * restored so the thread's owner still sees it.
     */
    @Override
    public void run() {
        try {
            owner.queue.put(item);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
