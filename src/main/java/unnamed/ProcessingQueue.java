package unnamed;

/**
 * Whether black box data is being processed. The black box handler turns it off when it starts
 * and when the car may not use the clock.
 */
public class ProcessingQueue {
    public static volatile boolean active;
}
