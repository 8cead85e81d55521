/*
 * Base for subscriber descriptions: it keeps the subscriber class, an optional description class
 * for the superclass and a flag. Subclasses turn method names into SubscriberMethod records by
 * reflection through the a(...) helpers. getSuperclassInfo builds a new instance of the superclass
 * description on each call and returns null when none was given.
 */
package unnamed;

import org.greenrobot.eventbus.EventBusException;
import org.greenrobot.eventbus.SubscriberMethod;
import org.greenrobot.eventbus.ThreadMode;

public abstract class AbstractSubscriberInfo implements SubscriberInfo {
    private final Class subscriberClass;
    private final Class<? extends SubscriberInfo> b;
    private final boolean c;

    protected AbstractSubscriberInfo(Class subscriberClass, Class<? extends SubscriberInfo> superSubscriberInfoClass, boolean shouldCheckSuperclass) {
        this.subscriberClass = subscriberClass;
        this.b = superSubscriberInfoClass;
        this.c = shouldCheckSuperclass;
    }

    @Override
    public SubscriberInfo getSuperclassInfo() {
        if (b == null) {
            return null;
        }
        try {
            // newInstance needs an accessible no-argument constructor; both reflection failures
            // are rethrown unchecked, so callers need not declare them.
            return b.newInstance();
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e2) {
            throw new RuntimeException(e2);
        }
    }

    @Override
    public boolean c() {
        return c;
    }

    @Override
    public Class getSubscriberClass() {
        return subscriberClass;
    }

    protected SubscriberMethod a(String methodName, Class<?> eventType, ThreadMode threadMode, int priority, boolean sticky) {
        try {
            // getDeclaredMethod finds only methods declared on subscriberClass itself that take
            // exactly one eventType parameter, so an inherited method with this name leads to the
            // EventBusException.
            return new SubscriberMethod(subscriberClass.getDeclaredMethod(methodName, new Class[]{eventType}), eventType, threadMode, priority, sticky);
        } catch (NoSuchMethodException e) {
            throw new EventBusException("Could not find subscriber method in " + subscriberClass + ". Maybe a missing ProGuard rule?", e);
        }
    }

    protected SubscriberMethod a(String str, Class<?> cls, ThreadMode threadMode) {
        // Defaults to priority 0 and not sticky.
        return a(str, cls, threadMode, 0, false);
    }

    protected SubscriberMethod a(String str, Class<?> cls) {
        // Also defaults the thread mode to POSTING.
        return a(str, cls, ThreadMode.POSTING, 0, false);
    }
}
