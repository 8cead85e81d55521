/*
 * Holds the SubscriberMethod entries of one subscriber class for EventBus.
 */
package unnamed;

public class SubscriberMethodIndex extends AbstractSubscriberInfo {

    private final SubscriberMethod[] entries;

    public SubscriberMethodIndex(Class subscriberClass, boolean shouldCheckClass, SubscriberMethod[] subscriberMethods) {
        super(subscriberClass, null, shouldCheckClass);
        this.entries = subscriberMethods;
    }

    /**
     * Builds a new array on each call, one element per entry in the same order, from its name,
     * event type, thread mode, priority and sticky flag.
     */
    @Override
    public synchronized org.greenrobot.eventbus.n[] getSubscriberMethods() {
        int count = entries.length;
        org.greenrobot.eventbus.n[] pairs = new org.greenrobot.eventbus.n[count];
        for (int i = 0; i < count; i++) {
            SubscriberMethod info = entries[i];
            pairs[i] = createSubscriberMethod(info.methodName, info.eventType, info.threadMode, info.priority, info.sticky);
        }
        return pairs;
    }

}
