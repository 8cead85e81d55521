/*
 * Exposes a subscriber's class, its getSubscriberMethods array, its superclass info and a sticky
 * flag.
 */
package unnamed;

public interface SubscriberInfo {
    Class<?> getSubscriberClass();

    org.greenrobot.eventbus.n[] getSubscriberMethods();

    SubscriberInfo getSuperclassInfo();

    boolean isSticky();
}
