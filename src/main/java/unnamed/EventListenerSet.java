/*
 * Keeps a list of event listeners, backed by a copy-on-write list, that can be added, removed,
 * counted and iterated.
 */
package unnamed;

import java.io.Serializable;
import java.util.EventListener;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventListenerSet implements Serializable, Iterable<EventListener> {
    private static final long serialVersionUID = -1934227607974228213L;

    /**
     * Iterators see a snapshot, so listeners can be added or removed during iteration; add appends
     * even if the listener is already present, and remove drops one occurrence.
     */
    private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();

    public void addListener(EventListener listener) {
        this.listeners.add(listener);
    }

    public void removeListener(EventListener listener) {
        this.listeners.remove(listener);
    }

    @Override
    public Iterator<EventListener> iterator() {
        return listeners.iterator();
    }

    public int getListenerCount() {
        return this.listeners.size();
    }
}
