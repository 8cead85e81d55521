/*
 * An immutable description of a subscriber method: its name, event type, thread mode, priority and
 * sticky flag. The shorter constructors default priority to 0 and sticky to false. The
 * two-argument form also defaults the thread mode to ThreadMode.POSTING.
 */
package unnamed;

import org.greenrobot.eventbus.ThreadMode;

public class SubscriberMethod {
    /**
     * The fields are package-private, so only code in this package reads them.
     */
    final Class<?> eventType;
    final ThreadMode threadMode;
    final int priority;
    final boolean sticky;
    final String methodName;

    public SubscriberMethod(String methodName, Class<?> eventType, ThreadMode threadMode, int priority, boolean sticky) {
        this.methodName = methodName;
        this.threadMode = threadMode;
        this.eventType = eventType;
        this.priority = priority;
        this.sticky = sticky;
    }

    public SubscriberMethod(String methodName, Class<?> eventType, ThreadMode threadMode) {
        this.methodName = methodName;
        this.threadMode = threadMode;
        this.eventType = eventType;
        this.priority = 0;
        this.sticky = false;
    }

    public SubscriberMethod(String methodName, Class<?> eventType) {
        this.methodName = methodName;
        this.threadMode = ThreadMode.POSTING;
        this.eventType = eventType;
        this.priority = 0;
        this.sticky = false;
    }
}
