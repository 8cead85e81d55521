/*
 * Sends StatusEvent objects, each carrying the source given at construction, to every listener in
 * an EventListenerSet. Text and code dispatches call different Listener methods.
 */
package unnamed;

import java.io.Serializable;

public class EventDispatcher implements Serializable {
  
  private static final long serialVersionUID = -8017692739988399978L;

  private final EventListenerSet listeners;
  
  private final Object source;

  public EventDispatcher(Object source) {
    this.listeners = new EventListenerSet();
    this.source = source;
  }

  public void dispatchText(String what, String info) {
    // One event is built per dispatch and shared by all listeners of that call.
    StatusEvent e = new StatusEvent(this.source, what, info);

    // The double cast is unchecked. Listeners run in whatever order EventListenerSet iterates.
    for (Listener l : (Iterable<Listener>) (Iterable<?>) listeners) {
      l.onTextEvent(e);
    }
  }

  public void addListener(Listener l) {
    this.listeners.addListener(l);
  }

  public void dispatchCode(int what, String info) {
    StatusEvent e = new StatusEvent(this.source, what, info);

    for (Listener l : (Iterable<Listener>) (Iterable<?>) this.listeners) {
      l.onCodeEvent(e);
    }
  }

  public void removeListener(Listener l) {
    this.listeners.removeListener(l);
  }

  public int listenerCount() {
    return this.listeners.getListenerCount();
  }

}
